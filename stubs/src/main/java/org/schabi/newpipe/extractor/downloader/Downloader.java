package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

/** STAND-IN for NewPipe Extractor's downloader: the app supplies one (NewPipeDownloader) to fetch pages. */
public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException;
}
