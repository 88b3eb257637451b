/*
 * Answers player_api.php and the media paths from stubdata/xtream.json and the backend's users,
 * instead of from a live panel's catalogue and streams.
 */
package com.solsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for an Xtream Codes panel (the IPTV server whose address the sign-in answer gives as serverUrl):
 * player_api.php with the actions XtreamApi calls, and the media paths /live|movie|series/USER/PASS/ID.ext.
 * Catalogue from stubdata/xtream.json; its lines are the users of stubdata/users.json.
 */
final class XtreamPanel implements HttpHandler {
    private static final JSONObject DATA = (JSONObject) AppBackend.load("xtream.json");
    /** What every media path sends: eight MPEG-TS null packets. */
    private static final byte[] MEDIA = new byte[8 * 188];
    static {
        for (int i = 0; i < MEDIA.length; i += 188) {
            MEDIA[i] = 0x47; MEDIA[i + 1] = 0x1F; MEDIA[i + 2] = (byte) 0xFF; MEDIA[i + 3] = 0x10;
        }
    }

    /** This server's own address as the client reached it. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/player_api.php")) api(ex); else media(ex, path.split("/"));
        } catch (JSONException | RuntimeException e) {
            StubServer.send(ex, 500, "text/plain", e.toString().getBytes());
        }
    }

    private void api(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = StubServer.query(ex);
        if (AppBackend.user(q.get("username"), q.get("password")) == null) {
            StubServer.json(ex, 401, new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
            return;
        }
        String base = base(ex), cat = q.get("category_id");
        Object out;
        // A request with no action falls to the default 400 here, since String.valueOf turns the
        // missing action into "null". An Xtream panel instead answers bare player_api.php with the
        // account's user_info and server_info, which clients use to sign in.
        switch (String.valueOf(q.get("action"))) {
            case "get_live_categories": out = DATA.getJSONArray("live_categories"); break;
            case "get_live_streams": out = list(DATA.getJSONArray("live_streams"), cat, base); break;
            case "get_vod_categories": out = DATA.getJSONArray("vod_categories"); break;
            case "get_vod_streams": out = list(DATA.getJSONArray("movies"), cat, base); break;
            case "get_series_categories": out = DATA.getJSONArray("series_categories"); break;
            case "get_series": out = list(DATA.getJSONArray("series"), cat, base); break;
            case "get_vod_info": out = vodInfo(find(DATA.getJSONArray("movies"), "stream_id", q.get("vod_id")), base); break;
            case "get_series_info": out = seriesInfo(find(DATA.getJSONArray("series"), "series_id", q.get("series_id")), base); break;
            case "get_short_epg": out = shortEpg(q.get("stream_id"), q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 4); break;
            default: StubServer.json(ex, 400, new JSONObject().put("error", "unknown action")); return;
        }
        if (out == null) StubServer.json(ex, 404, new JSONObject().put("error", "not found"));
        else StubServer.json(ex, 200, out);
    }

    /** The entries of one category (all without category_id), without their detail parts. */
    private static JSONArray list(JSONArray all, String cat, String base) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (cat != null && !cat.equals(o.optString("category_id"))) continue;
            JSONObject row = new JSONObject();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("info") && !key.equals("episodes")) row.put(key, o.get(key));
            }
            absolute(row, "stream_icon", base);
            absolute(row, "cover", base);
            if (row.has("rating")) row.put("rating_5based", o.optDouble("rating", 0) / 2);
            out.put(row);
        }
        return out;
    }

    private static JSONObject vodInfo(JSONObject movie, String base) throws JSONException {
        if (movie == null) return null;
        JSONObject info = details(movie.getJSONObject("info"), base);
        info.put("name", movie.getString("name"));
        info.put("movie_image", absolute(movie.optString("stream_icon"), base));
        JSONObject data = new JSONObject();
        for (String k : new String[] {"stream_id", "name", "added", "category_id", "container_extension"}) data.put(k, movie.get(k));
        return new JSONObject().put("info", info).put("movie_data", data);
    }

    private static JSONObject seriesInfo(JSONObject series, String base) throws JSONException {
        if (series == null) return null;
        JSONObject info = details(series.getJSONObject("info"), base);
        for (String k : new String[] {"name", "plot", "genre", "rating", "category_id"}) info.put(k, series.get(k));
        info.put("cover", absolute(series.optString("cover"), base));
        info.put("releaseDate", series.optString("release_date"));
        JSONObject seasonsIn = series.getJSONObject("episodes"), episodes = new JSONObject();
        JSONArray seasons = new JSONArray();
        for (Iterator<String> k = seasonsIn.keys(); k.hasNext(); ) {
            String season = k.next();
            JSONArray in = seasonsIn.getJSONArray(season), eps = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject ep = new JSONObject(in.getJSONObject(i).toString());
                ep.put("season", Integer.parseInt(season)).put("info", details(ep.getJSONObject("info"), base));
                eps.put(ep);
            }
            episodes.put(season, eps);
            seasons.put(new JSONObject().put("season_number", Integer.parseInt(season)).put("episode_count", eps.length()));
        }
        return new JSONObject().put("seasons", seasons).put("info", info).put("episodes", episodes);
    }

    /** A copy of an info part with absolute image addresses and the length also as HH:MM:SS. */
    private static JSONObject details(JSONObject in, String base) throws JSONException {
        JSONObject out = new JSONObject(in.toString());
        absolute(out, "movie_image", base);
        JSONArray backdrops = out.optJSONArray("backdrop_path");
        if (backdrops != null) for (int i = 0; i < backdrops.length(); i++) backdrops.put(i, absolute(backdrops.getString(i), base));
        long s = out.optLong("duration_secs", -1);
        if (s >= 0) out.put("duration", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        return out;
    }

    /**
     * The channel's programmes from now on: its list in data repeats back to back from the epoch, so the
     * first entry is the one on air now (now_playing 1). Titles stay base64, as in the data.
     */
    private static JSONObject shortEpg(String streamId, int limit) throws JSONException {
        JSONObject channel = find(DATA.getJSONArray("live_streams"), "stream_id", streamId);
        JSONArray progs = channel == null ? null : DATA.getJSONObject("epg").optJSONArray(channel.optString("epg_channel_id"));
        JSONArray out = new JSONArray();
        if (progs != null) {
            // A panel reads its programmes from its guide source. Here the guide is made up by
            // repeating the data's list back to back from the epoch, so the same titles recur
            // every cycle.
            long cycle = 0;
            for (int i = 0; i < progs.length(); i++) cycle += progs.getJSONArray(i).getLong(1) * 60;
            long now = System.currentTimeMillis() / 1000, start = now - now % cycle;
            int i = 0;
            while (start + progs.getJSONArray(i).getLong(1) * 60 <= now) {
                start += progs.getJSONArray(i).getLong(1) * 60;
                i++;
            }
            for (int n = 0; n < limit; n++, i = (i + 1) % progs.length()) {
                long stop = start + progs.getJSONArray(i).getLong(1) * 60;
                out.put(new JSONObject().put("id", streamId + "-" + start).put("epg_id", channel.getString("epg_channel_id"))
                        .put("title", progs.getJSONArray(i).getString(0)).put("start_timestamp", String.valueOf(start))
                        .put("stop_timestamp", String.valueOf(stop)).put("now_playing", n == 0 ? 1 : 0));
                start = stop;
            }
        }
        return new JSONObject().put("epg_listings", out);
    }

    /** /live|movie|series/USER/PASS/ID.ext: a small file; films and episodes send their length. */
    private void media(HttpExchange ex, String[] p) throws IOException, JSONException {
        if (p.length != 5 || AppBackend.user(p[2], p[3]) == null) {
            StubServer.send(ex, 403, "text/plain", "forbidden".getBytes());
            return;
        }
        int dot = p[4].lastIndexOf('.');
        String id = dot < 0 ? p[4] : p[4].substring(0, dot), ext = dot < 0 ? "" : p[4].substring(dot + 1);
        JSONObject item = null, info = null;
        if (p[1].equals("live")) item = find(DATA.getJSONArray("live_streams"), "stream_id", id);
        if (p[1].equals("movie") && (item = find(DATA.getJSONArray("movies"), "stream_id", id)) != null) info = item.getJSONObject("info");
        if (p[1].equals("series")) {
            JSONArray series = DATA.getJSONArray("series");
            for (int i = 0; i < series.length() && item == null; i++) {
                JSONObject seasons = series.getJSONObject(i).getJSONObject("episodes");
                for (Iterator<String> k = seasons.keys(); k.hasNext() && item == null; ) item = find(seasons.getJSONArray(k.next()), "id", id);
            }
            if (item != null) info = item.getJSONObject("info");
        }
        if (item == null) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        if (info != null) ex.getResponseHeaders().set("X-Content-Duration", String.valueOf(info.getLong("duration_secs")));
        String type = ext.equals("mp4") ? "video/mp4" : ext.equals("mkv") ? "video/x-matroska" : "video/mp2t";
        // Every live channel, film and episode gets the same eight null packets (1504 bytes),
        // where a panel streams the item's real video. Only the Content-Type follows the
        // extension.
        StubServer.send(ex, 200, type, MEDIA);
    }

    private static JSONObject find(JSONArray all, String key, String value) throws JSONException {
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        return null;
    }

    private static void absolute(JSONObject o, String key, String base) throws JSONException {
        if (o.has(key)) o.put(key, absolute(o.getString(key), base));
    }

    /** Image paths of the data ("/img/...") become addresses on this server; blanks stay blank. */
    private static String absolute(String path, String base) {
        return path.startsWith("/") ? base + path : path;
    }
}
