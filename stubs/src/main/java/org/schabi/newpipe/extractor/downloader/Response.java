package org.schabi.newpipe.extractor.downloader;

/** STAND-IN for NewPipe Extractor's response: status code and body of a fetched page. */
public final class Response {
    private final int responseCode;
    private final String responseBody;

    public Response(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseBody() {
        return responseBody;
    }
}
