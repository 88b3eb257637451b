package com.solsavan.stubs;

import com.sun.net.httpserver.HttpServer;

/** Which stand-in answers which path; one line each. */
final class Routes {
    private Routes() {}

    static void register(HttpServer s) {
        s.createContext("/api/app/trending", new Trending());
    }
}
