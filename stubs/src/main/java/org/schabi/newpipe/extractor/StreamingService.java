package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.stream.StreamExtractor;

/** STAND-IN for NewPipe Extractor's service: hands out an extractor for a watch page address. */
public final class StreamingService {
    StreamingService() {}

    public StreamExtractor getStreamExtractor(String url) {
        return new StreamExtractor(url);
    }
}
