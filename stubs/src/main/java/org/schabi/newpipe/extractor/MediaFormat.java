package org.schabi.newpipe.extractor;

/** STAND-IN for NewPipe Extractor's media formats: the video containers a watch page lists, by MIME type. */
public enum MediaFormat {
    MPEG_4("mp4", "video/mp4"),
    WEBM("webm", "video/webm");

    private final String suffix;
    private final String mimeType;

    MediaFormat(String suffix, String mimeType) {
        this.suffix = suffix;
        this.mimeType = mimeType;
    }

    public String getSuffix() {
        return suffix;
    }

    /** The format of a MIME type such as "video/mp4; codecs=avc1", or null for one not known. */
    public static MediaFormat fromMimeType(String type) {
        String plain = type.split(";")[0].trim();
        for (MediaFormat f : values()) if (f.mimeType.equalsIgnoreCase(plain)) return f;
        return null;
    }
}
