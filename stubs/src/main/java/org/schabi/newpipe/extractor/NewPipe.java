package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;

/**
 * STAND-IN for NewPipe Extractor's entry point (not on any reachable registry): own code with only what the app
 * calls. It keeps the downloader the app gives it; the stream extractor fetches its pages through it.
 */
public final class NewPipe {
    private static volatile Downloader downloader;

    private NewPipe() {}

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }
}
