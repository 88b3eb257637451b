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
        s.createContext("/player_api.php", new XtreamPanel());
        s.createContext("/live/", new XtreamPanel());
        s.createContext("/movie/", new XtreamPanel());
        s.createContext("/series/", new XtreamPanel());
        s.createContext("/api/app/login", new AppBackend());
        s.createContext("/api/app/validate", new AppBackend());
        s.createContext("/api/app/heartbeat", new AppBackend());
        s.createContext("/api/app/profiles", new AppBackend());
        s.createContext("/api/app/notices", new AppBackend());
        s.createContext("/api/app/update", new Update());       // update info and package files
    }
}
