/*
 * Both calls go through one OkHttp client with 8 s timeouts to ServerConfig.backend's trending
 * path: report posts one play as JSON, and getTrending reads three lists for a serviceId and maps
 * each to TrendItem through items().
 */
package com.solsavan.app.data.trending

import com.solsavan.app.data.config.ServerConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tells the app backend what is played (live, movie, series) and reads back what is trending on
 * one panel service, most played first.
 */
object TrendingService {
    data class TrendItem(val itemId: String, val name: String, val image: String?)

    data class Trending(val live: List<TrendItem>, val movies: List<TrendItem>, val series: List<TrendItem>)

    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    /**
     * A getter, so each call re-reads ServerConfig and a changed system property takes effect on
     * the next request.
     */
    private val url get() = "${ServerConfig.backend}/api/app/trending"

    /** Failures are dropped: a lost report only leaves the ranking as it was. */
    suspend fun report(serviceId: String, type: String, itemId: String, name: String, image: String?) {
        withContext(Dispatchers.IO) {
            runCatching {
                // A null image is sent as an empty string.
                val json = JSONObject().put("serviceId", serviceId).put("type", type)
                    .put("itemId", itemId).put("name", name).put("image", image.orEmpty())
                val request = Request.Builder().url(url)
                    .post(json.toString().toRequestBody("application/json".toMediaType())).build()
                // The response is closed unread, and its status is not checked.
                client.newCall(request).execute().close()
            }
        }
    }

    /** Null when the backend cannot be reached or answers with an error. */
    suspend fun getTrending(serviceId: String): Trending? = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(url.toHttpUrl().newBuilder().addQueryParameter("serviceId", serviceId).build()).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                // A body that is not a JSON object throws, and runCatching turns that into null.
                val json = JSONObject(response.body?.string() ?: return@use null)
                // A missing or non-array key gives an empty list rather than failing the whole
                // result.
                Trending(json.optJSONArray("live").items(), json.optJSONArray("movies").items(), json.optJSONArray("series").items())
            }
        }.getOrNull()
    }

    private fun JSONArray?.items(): List<TrendItem> = if (this == null) emptyList() else (0 until length()).map {
        val o = getJSONObject(it)
        // optString gives an empty string for a missing key, so an absent or blank image becomes
        // null.
        TrendItem(o.optString("itemId"), o.optString("name"), o.optString("image").ifBlank { null })
    }
}
