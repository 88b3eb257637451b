/*
 * Serves TMDB search, videos and poster paths from the fixed stubdata/tmdb.json rather than from
 * TMDB's live catalogue.
 */
package com.solsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for TMDB: its API (api.themoviedb.org/3: search/movie, search/tv, movie/ID/videos) and its images
 * (image.tmdb.org/t/p/SIZE/FILE, drawn as a plain poster). Data: stubdata/tmdb.json.
 */
final class Tmdb implements HttpHandler {
    static final JSONObject DATA = load();
    private static final Pattern VIDEOS = Pattern.compile("/3/movie/(\\d+)/videos");
    private static final Pattern IMAGE = Pattern.compile("/t/p/w(\\d+)(/[^/]+)");

    private static JSONObject load() {
        try {
            return new JSONObject(StubServer.data("tmdb.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("stubdata/tmdb.json", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (JSONException e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(ex);
        Matcher m;
        if ((m = IMAGE.matcher(path)).matches()) {
            image(ex, Integer.parseInt(m.group(1)), m.group(2));
        } else if (q.getOrDefault("api_key", "").isEmpty()) {
            // Any non-empty api_key gets past this check, whereas TMDB answers with this 401 for
            // any key it has not issued.
            StubServer.json(ex, 401, error(7, "Invalid API key: You must be granted a valid key."));
        } else if (path.equals("/3/search/movie")) {
            StubServer.json(ex, 200, search(DATA.getJSONArray("movies"), "title", "release_date", q));
        } else if (path.equals("/3/search/tv")) {
            StubServer.json(ex, 200, search(DATA.getJSONArray("tv"), "name", "first_air_date", q));
        } else if ((m = VIDEOS.matcher(path)).matches() && movie(Integer.parseInt(m.group(1))) != null) {
            JSONObject movie = movie(Integer.parseInt(m.group(1)));
            String lang = q.getOrDefault("language", "en-US").split("-")[0];
            JSONArray out = new JSONArray();
            JSONArray videos = movie.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getString("iso_639_1").equals(lang)) out.put(videos.getJSONObject(i));
            }
            StubServer.json(ex, 200, new JSONObject().put("id", movie.getInt("id")).put("results", out));
        } else {
            StubServer.json(ex, 404, error(34, "The resource you requested could not be found."));
        }
    }

    /** Items whose name holds every word of the query (and of the year, if given), with their search fields. */
    private static JSONObject search(JSONArray items, String nameKey, String dateKey, Map<String, String> q) throws JSONException {
        Set<String> want = words(q.getOrDefault("query", ""));
        String year = q.getOrDefault("year", q.getOrDefault("first_air_date_year", ""));
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length() && !want.isEmpty(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (!words(it.getString(nameKey)).containsAll(want)) continue;
            if (!year.isEmpty() && !it.getString(dateKey).startsWith(year)) continue;
            results.put(new JSONObject().put("id", it.getInt("id")).put(nameKey, it.getString(nameKey))
                    .put(dateKey, it.getString(dateKey)).put("poster_path", it.opt("poster_path")));
        }
        // There is always one page holding every match, and any page parameter is ignored. TMDB
        // pages its search results, 20 per page, and gives each result many more fields than these
        // four.
        return new JSONObject().put("page", 1).put("results", results)
                .put("total_results", results.length()).put("total_pages", 1);
    }

    private static Set<String> words(String s) {
        Set<String> out = new HashSet<>(Arrays.asList(s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        out.remove("");
        return out;
    }

    private static JSONObject movie(int id) throws JSONException {
        JSONArray movies = DATA.getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) if (movies.getJSONObject(i).getInt("id") == id) return movies.getJSONObject(i);
        return null;
    }

    /** A poster of the given width (2:3), coloured after its file, for a poster_path that the data holds. */
    private static void image(HttpExchange ex, int width, String file) throws IOException, JSONException {
        boolean known = false;
        for (String kind : new String[] {"movies", "tv"}) {
            JSONArray items = DATA.getJSONArray(kind);
            for (int i = 0; i < items.length(); i++) known |= file.equals(items.getJSONObject(i).opt("poster_path"));
        }
        if (!known || width < 1 || width > 2000) {
            StubServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // TMDB sends the film's real poster artwork. This draws a flat JPEG in one colour taken
        // from the file name's hash, at any width from 1 to 2000, with a height of width*3/2.
        BufferedImage img = new BufferedImage(width, width * 3 / 2, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(new Color(file.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        StubServer.send(ex, 200, "image/jpeg", out.toByteArray());
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("status_code", code).put("status_message", message);
    }
}
