package com.solsavan.stubs;

import com.sun.net.httpserver.HttpServer;

/** Which stand-in answers which path; one line each. */
final class Routes {
    private Routes() {}

    static void register(HttpServer s) {
        s.createContext("/api/app/trending", new Trending());
        s.createContext("/3/", new Tmdb());           // TMDB API
        s.createContext("/t/p/", new Tmdb());         // TMDB images
        s.createContext("/watch", new VideoSite());   // video site watch pages (trailer streams)
    }
}
