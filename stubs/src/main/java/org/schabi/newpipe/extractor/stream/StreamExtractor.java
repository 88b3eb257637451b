/*
 * NewPipe's real StreamExtractor is abstract, is subclassed per service and reads the site's own
 * embedded player data. This one only finds the var streamingData block that VideoSite writes and
 * takes its streams exactly as listed.
 */
package org.schabi.newpipe.extractor.stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

/**
 * STAND-IN for NewPipe Extractor's stream extractor: fetches a watch page through the downloader given to
 * NewPipe.init and reads the streams from the page's script block {@code var streamingData = {...};}
 * ({"hls": url, "streams": [{"url", "type": MIME type, "quality": "720p"}]}).
 */
public final class StreamExtractor {
    private static final String MARKER = "var streamingData = ";

    private final String url;
    private List<VideoStream> videoStreams = Collections.emptyList();
    private String hlsUrl;

    public StreamExtractor(String url) {
        this.url = url;
    }

    public void fetchPage() throws IOException {
        Response r = NewPipe.getDownloader().execute(new Request(url));
        if (r.responseCode() != 200) throw new IOException("HTTP " + r.responseCode() + " for " + url);
        String page = r.responseBody();
        int at = page.indexOf(MARKER);
        if (at < 0) throw new IOException("no stream data on " + url);
        try {
            JSONObject data = (JSONObject) new JSONTokener(page.substring(at + MARKER.length())).nextValue();
            List<VideoStream> streams = new ArrayList<>();
            JSONArray list = data.optJSONArray("streams");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                streams.add(new VideoStream(s.getString("url"), MediaFormat.fromMimeType(s.optString("type")),
                        s.optString("quality")));
            }
            videoStreams = streams;
            hlsUrl = data.optString("hls", null);
        } catch (JSONException | ClassCastException e) {
            throw new IOException("unreadable stream data on " + url, e);
        }
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }
}
