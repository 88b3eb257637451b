package com.solsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the video site's watch pages (www.youtube.com/watch?v=KEY): for each trailer key under "watch" in
 * stubdata/tmdb.json, an HTML page whose script block {@code var streamingData = {...};} lists the key's streams
 * (addresses made absolute on this server), the form the NewPipe extractor stand-in reads.
 */
final class VideoSite implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            page(ex);
        } catch (JSONException e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void page(HttpExchange ex) throws IOException, JSONException {
        String key = StubServer.query(ex).getOrDefault("v", "");
        JSONObject watch = Tmdb.DATA.getJSONObject("watch").optJSONObject(key);
        if (watch == null) {
            StubServer.send(ex, 404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><body><p>Video unavailable</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JSONObject data = new JSONObject();
        if (watch.has("hls")) data.put("hls", base + watch.getString("hls"));
        JSONArray streams = new JSONArray();
        JSONArray listed = watch.getJSONArray("streams");
        for (int i = 0; i < listed.length(); i++) {
            JSONObject s = listed.getJSONObject(i);
            streams.put(new JSONObject(s.toString()).put("url", base + s.getString("url")));
        }
        data.put("streams", streams);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + key + "</title></head><body>\n"
                + "<div id=\"player\"></div>\n<script>var streamingData = " + data + ";</script>\n</body></html>\n";
        StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
