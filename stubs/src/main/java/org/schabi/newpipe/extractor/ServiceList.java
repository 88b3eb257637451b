package org.schabi.newpipe.extractor;

/** STAND-IN for NewPipe Extractor's list of services: only the video site the app reads trailers from. */
public final class ServiceList {
    private ServiceList() {}

    public static final StreamingService YouTube = new StreamingService();
}
