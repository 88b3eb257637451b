/*
 * Answers the account endpoints by checking the optional Bearer token against the tokens handed
 * out at sign-in and then dispatching on the request path. Tokens, recorded pings, per-account
 * profiles and the profile counter are static, so every registered instance and every test in the
 * process shares them until the process ends. Profiles for an account are copied from its
 * users.json entry on first use, and later changes apply only to that copy. Any JSONException or
 * RuntimeException inside handle becomes a 400 reply whose body is the exception text.
 */
package com.solsavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * STAND-IN for the app's own backend (the hosts auth-portal, backend, profiles-host and notices-service):
 * POST /api/app/login and /api/app/validate (a sign-in service over stubdata/users.json), POST
 * /api/app/heartbeat (records each ping; GET lists them), /api/app/profiles (watch profiles per account:
 * GET, POST to create or with an id to update, DELETE ?id=) and GET /api/app/notices (the active ones of
 * stubdata/notices.json). Answers carry the keys the app reads, as it reads them: optBoolean("") reads
 * the empty key.
 */
final class AppBackend implements HttpHandler {
    private static final JSONArray USERS = (JSONArray) load("users.json");
    private static final JSONArray NOTICES = (JSONArray) load("notices.json");
    /** Tokens given at sign-in, and the user each belongs to. */
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
    /** Watch profiles by account, seeded from users.json on first use. */
    private static final Map<String, JSONArray> PROFILES = new HashMap<>();
    static final List<JSONObject> PINGS = Collections.synchronizedList(new ArrayList<>());
    private static int lastProfileId;

    /** A JSON data file of stubdata/. */
    static Object load(String name) {
        try {
            return new JSONTokener(StubServer.data(name)).nextValue();
        } catch (JSONException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** The user of users.json with this name and password, or null. */
    static JSONObject user(String name, String password) {
        for (int i = 0; i < USERS.length(); i++) {
            JSONObject u = USERS.optJSONObject(i);
            if (u.optString("username").equals(name) && u.optString("password").equals(password)) return u;
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            JSONObject account = auth.startsWith("Bearer ") ? TOKENS.get(auth.substring(7)) : null;
            switch (ex.getRequestURI().getPath()) {
                case "/api/app/login": login(ex); break;
                case "/api/app/validate":
                    if (account == null) StubServer.json(ex, 401, new JSONObject().put("", false).put("error", "Sesión no válida"));
                    else StubServer.json(ex, 200, new JSONObject().put("", true)
                            .put("maxDevices", account.optInt("maxDevices", 3)).put("xtream", xtream(ex, account)));
                    break;
                case "/api/app/heartbeat": heartbeat(ex, account); break;
                case "/api/app/profiles": profiles(ex, account); break;
                case "/api/app/notices": notices(ex); break;
                default: StubServer.json(ex, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException | RuntimeException e) {
            StubServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private static void login(HttpExchange ex) throws IOException, JSONException {
        JSONObject in = new JSONObject(StubServer.body(ex));
        JSONObject u = user(in.optString("username"), in.optString("password"));
        if (u == null) {
            StubServer.json(ex, 401, new JSONObject().put("", false).put("error", "Usuario o contraseña no válidos"));
            return;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, u);
        JSONObject account = new JSONObject().put("username", u.getString("username")).put("maxDevices", u.optInt("maxDevices", 3));
        StubServer.json(ex, 200, new JSONObject().put("", true).put("token", token).put("account", account).put("xtream", xtream(ex, u)));
    }

    /** The user's panel line: this same server's panel, with the user's own name and password. */
    private static JSONObject xtream(HttpExchange ex, JSONObject u) throws JSONException {
        return new JSONObject().put("serverUrl", XtreamPanel.base(ex))
                .put("username", u.getString("username")).put("password", u.getString("password"));
    }

    private static void heartbeat(HttpExchange ex, JSONObject account) throws IOException, JSONException {
        if (ex.getRequestMethod().equals("GET")) {
            StubServer.json(ex, 200, new JSONObject().put("pings", new JSONArray(new ArrayList<>(PINGS))));
            return;
        }
        JSONObject ping = new JSONObject(StubServer.body(ex)).put("at", System.currentTimeMillis())
                .put("username", account == null ? JSONObject.NULL : account.getString("username"));
        PINGS.add(ping);
        StubServer.json(ex, account == null ? 401 : 200, new JSONObject().put("ok", account != null));
    }

    private static void profiles(HttpExchange ex, JSONObject account) throws IOException, JSONException {
        if (account == null) {
            StubServer.json(ex, 401, new JSONObject().put("ok", false).put("error", "Sesión no válida"));
            return;
        }
        String method = ex.getRequestMethod();
        JSONObject in = method.equals("POST") ? new JSONObject(StubServer.body(ex)) : null;
        synchronized (PROFILES) {
            JSONArray list = PROFILES.get(account.getString("username"));
            if (list == null) {
                list = new JSONArray(account.optJSONArray("profiles").toString());
                PROFILES.put(account.getString("username"), list);
            }
            if (method.equals("GET")) {
                StubServer.json(ex, 200, new JSONObject().put("ok", true).put("profiles", list));
                return;
            }
            String id = in != null ? in.optString("id") : StubServer.query(ex).getOrDefault("id", "");
            int at = -1;
            for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("id").equals(id)) at = i;
            if (in != null && id.isEmpty()) {
                JSONObject p = new JSONObject().put("id", "p" + (++lastProfileId)).put("name", in.getString("name")).put("avatar", in.optInt("avatar"));
                list.put(p);
                StubServer.json(ex, 200, new JSONObject().put("ok", true).put("profile", p));
            } else if (at < 0) {
                StubServer.json(ex, 404, new JSONObject().put("ok", false).put("error", "No existe el perfil"));
            } else if (in != null) {
                JSONObject p = list.getJSONObject(at).put("name", in.getString("name")).put("avatar", in.optInt("avatar"));
                StubServer.json(ex, 200, new JSONObject().put("ok", true).put("profile", p));
            } else if (method.equals("DELETE")) {
                list.remove(at);
                StubServer.json(ex, 200, new JSONObject().put("ok", true));
            } else {
                StubServer.json(ex, 405, new JSONObject().put("ok", false));
            }
        }
    }

    private static void notices(HttpExchange ex) throws IOException, JSONException {
        JSONArray active = new JSONArray();
        for (int i = 0; i < NOTICES.length(); i++) if (NOTICES.getJSONObject(i).optBoolean("active")) active.put(NOTICES.get(i));
        StubServer.json(ex, 200, new JSONObject().put("notices", active));
    }
}
