package com.solsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the app backend's update service: GET /api/app/update gives the newest release of
 * stubdata/updates.json (versionCode, versionName, apkUrl, message); GET /api/app/update/FILE serves
 * that release's package file from stubdata/.
 */
final class Update implements HttpHandler {
    private static final JSONArray RELEASES = (JSONArray) AppBackend.load("updates.json");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/app/update/")) {
                String file = path.substring("/api/app/update/".length());
                byte[] bytes = file.isEmpty() || file.contains("/") ? null : packageFile(file);
                if (bytes == null) StubServer.json(ex, 404, new JSONObject().put("error", "no such package"));
                else StubServer.send(ex, 200, "application/vnd.android.package-archive", bytes);
                return;
            }
            JSONObject newest = null;
            for (int i = 0; i < RELEASES.length(); i++) {
                JSONObject r = RELEASES.getJSONObject(i);
                if (newest == null || r.getInt("versionCode") > newest.getInt("versionCode")) newest = r;
            }
            StubServer.json(ex, 200, new JSONObject().put("versionCode", newest.getInt("versionCode"))
                    .put("versionName", newest.getString("versionName")).put("message", newest.optString("message"))
                    .put("apkUrl", XtreamPanel.base(ex) + "/api/app/update/" + newest.getString("file")));
        } catch (JSONException e) {
            StubServer.send(ex, 500, "text/plain", e.toString().getBytes());
        }
    }

    private static byte[] packageFile(String name) throws IOException {
        try (InputStream in = Update.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
