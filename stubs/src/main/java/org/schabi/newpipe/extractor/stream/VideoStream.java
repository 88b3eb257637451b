package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

/** STAND-IN for NewPipe Extractor's video stream: address, format and resolution ("720p") of one stream. */
public final class VideoStream {
    private final String content;
    private final MediaFormat format;
    private final String resolution;

    VideoStream(String content, MediaFormat format, String resolution) {
        this.content = content;
        this.format = format;
        this.resolution = resolution;
    }

    public String getContent() {
        return content;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public String getResolution() {
        return resolution;
    }
}
