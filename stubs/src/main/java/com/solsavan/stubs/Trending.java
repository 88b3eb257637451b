package com.solsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the app backend's trending endpoint (/api/app/trending): POST counts a reported play per
 * panel service; GET ?serviceId= ranks that service's items by plays, ten per kind.
 */
final class Trending implements HttpHandler {
    private static final class Item {
        String type, itemId, name, image;
        int plays;
    }

    private final Map<String, Map<String, Item>> byService = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                JSONObject o = new JSONObject(StubServer.body(ex));
                Map<String, Item> items = byService.computeIfAbsent(o.getString("serviceId"), k -> new ConcurrentHashMap<>());
                synchronized (items) {
                    Item it = items.computeIfAbsent(o.getString("type") + "/" + o.getString("itemId"), k -> new Item());
                    it.type = o.getString("type");
                    it.itemId = o.getString("itemId");
                    it.name = o.optString("name");
                    it.image = o.optString("image");
                    it.plays++;
                }
                StubServer.json(ex, 200, new JSONObject().put("ok", true));
                return;
            }
            Map<String, Item> items = byService.getOrDefault(StubServer.query(ex).getOrDefault("serviceId", ""), Map.of());
            List<Item> ranked;
            synchronized (items) { ranked = new ArrayList<>(items.values()); }
            ranked.sort((a, b) -> b.plays - a.plays);
            JSONObject out = new JSONObject().put("live", new JSONArray()).put("movies", new JSONArray()).put("series", new JSONArray());
            for (Item it : ranked) {
                JSONArray list = out.getJSONArray(it.type.equals("live") ? "live" : it.type.equals("movie") ? "movies" : "series");
                if (list.length() < 10) {
                    list.put(new JSONObject().put("itemId", it.itemId).put("name", it.name).put("image", it.image).put("plays", it.plays));
                }
            }
            StubServer.json(ex, 200, out);
        } catch (JSONException e) {
            StubServer.json(ex, 400, "{\"ok\":false}");
        }
    }
}
