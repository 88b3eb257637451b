/*
 * Fetches the active app notices from the notices server on the IO dispatcher, with 8-second
 * connect and read timeouts. Any exception, non-success status, missing body or missing notices
 * array yields an empty list, so callers cannot tell an error from having no notices.
 */
package com.solsavan.app.data.notices

import com.solsavan.app.data.config.ServerConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object NoticesService {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    suspend fun fetchActive(): List<AppNotice> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("${ServerConfig.noticesService}/api/app/notices")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use emptyList()
                val body = response.body?.string() ?: return@use emptyList()
                val json = JSONObject(body)
                val arr = json.optJSONArray("notices") ?: return@use emptyList()
                (0 until arr.length()).map { i ->
                    val obj = arr.getJSONObject(i)
                    // Absent fields default to empty strings, type to info and blocking to false.
                    // A non-object entry throws, and the catch then empties the whole result.
                    AppNotice(
                        id = obj.optString("id"),
                        type = obj.optString("type", "info"),
                        title = obj.optString("title"),
                        message = obj.optString("message"),
                        actionUrl = obj.optString("actionUrl"),
                        actionLabel = obj.optString("actionLabel"),
                        blocking = obj.optBoolean("blocking", false)
                    )
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
