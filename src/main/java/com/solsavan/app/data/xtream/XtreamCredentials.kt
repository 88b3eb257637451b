package com.solsavan.app.data.xtream

import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Everything needed to talk to one Xtream Codes line.
 *
 * API calls append `/player_api.php?username=…&password=…&action=…` to the
 * panel's base URL. Live/VOD/episode media streams follow the
 * `/<type>/user/pass/ID.ext` shape.
 */
data class XtreamCredentials(
    /** Panel host, *without a path* — e.g. `http://panel.example:8080`. */
    val baseUrl: String,
    val username: String,
    val password: String,
) {
    /**
     * Build a `player_api.php` URL. Pass [action] to select the API action;
     * [extraParams] are appended as further query parameters.
     */
    fun playerApiUrl(action: String? = null, extraParams: Map<String, String> = emptyMap()): String {
        val sb = StringBuilder(baseUrl)
            .append("/player_api.php")
            .append("?username=").append(Uri.encode(username))
            .append("&password=").append(Uri.encode(password))
        if (action != null) sb.append("&action=").append(action)
        for ((k, v) in extraParams) sb.append('&').append(k).append('=').append(v)
        return sb.toString()
    }

    fun liveStreamUrl(streamId: Int, ext: String = ""): String =
        "$baseUrl/live/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.$ext"

    fun vodStreamUrl(streamId: Int, ext: String): String =
        "$baseUrl/movie/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.$ext"

    fun seriesEpisodeUrl(episodeId: Int, ext: String): String =
        "$baseUrl/series/${Uri.encode(username)}/${Uri.encode(password)}/$episodeId.$ext"

    /**
     * Identifier derived from the base URL: no scheme, no path, no query,
     * surrounding whitespace trimmed.
     */
    val serviceId: String
        get() = baseUrl.substringAfter("://").substringBefore('/').substringBefore('?').trim().trimEnd(*charArrayOf())

    companion object {
        /**
         * Parse a fully-qualified Xtream playlist URL like
         * `http://host:port/get.php?username=U&password=P&type=m3u_plus`
         * back into [XtreamCredentials]. Returns null when the URL can't be
         * parsed or lacks the username/password query parameters.
         */
        fun parse(url: String): XtreamCredentials? {
            val httpUrl = url.toHttpUrlOrNull() ?: return null
            val path = httpUrl.encodedPath.lowercase()
            if (!path.contains("")) return null
            val user = httpUrl.queryParameter("username") ?: return null
            val pass = httpUrl.queryParameter("password") ?: return null
            // Swap the scheme when it contradicts the well-known port.
            val (scheme, port) = when {
                httpUrl.scheme == "https" && httpUrl.port == 80 -> "http" to 80
                httpUrl.scheme == "http" && httpUrl.port == 443 -> "https" to 443
                else -> httpUrl.scheme to httpUrl.port
            }
            val portSuffix = if (port == (if (scheme == "https") 443 else 80)) "" else ":$port"
            return XtreamCredentials("$scheme://${httpUrl.host}$portSuffix", user, pass)
        }

        fun fromParts(baseUrl: String, username: String, password: String) =
            XtreamCredentials(baseUrl.trimEnd(*charArrayOf()), username.trim(), password.trim())
    }
}
