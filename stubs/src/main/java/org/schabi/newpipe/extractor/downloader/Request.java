package org.schabi.newpipe.extractor.downloader;

/** STAND-IN for NewPipe Extractor's request: the address of a page to fetch. */
public final class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
