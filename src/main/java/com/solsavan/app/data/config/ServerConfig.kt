package com.solsavan.app.data.config

/**
 * Base addresses of the servers the app calls, read here and nowhere else. Each one is a setting:
 * the system property named beside it replaces the default (the start command and the tests point
 * them at the stand-in server of stubs/).
 */
object ServerConfig {
    val authPortal get() = setting("topplayer.auth", "https://auth-portal.example")
    val backend get() = setting("topplayer.backend", "https://backend.example")
    val profilesHost get() = setting("topplayer.profiles", "https://profiles-host.example")
    val noticesService get() = setting("topplayer.notices", "https://notices-service.example")
    val iptvServer get() = setting("topplayer.iptv", "http://iptv-server.example")
    val tmdbApi get() = setting("topplayer.tmdb.api", "https://api.themoviedb.org/3")
    val tmdbImage get() = setting("topplayer.tmdb.image", "https://image.tmdb.org")
    val videoSite get() = setting("topplayer.video", "https://www.youtube.com")

    private fun setting(key: String, default: String) = System.getProperty(key) ?: default
}
