/*
 * Keeps one background coroutine that posts an authenticated JSON heartbeat to the backend and
 * then waits a fixed interval, repeating until stopped. start calls stop before launching, so a
 * new start replaces the previous loop. ping does a blocking OkHttp call, which is why the loop
 * runs on the IO dispatcher.
 */
package com.solsavan.app.data.auth

import com.solsavan.app.data.config.ServerConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Envía un ping cada 60s al backend (`POST /api/app/heartbeat`).
 * Los errores de red se ignoran y el ping sigue en el siguiente intervalo.
 */
object HeartbeatService {

    private const val INTERVAL_MS = 60_000L

    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    /**
     * SupervisorJob keeps a failed child from cancelling the whole scope, so later start calls can
     * still launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null

    /** Arranca (o reinicia) el ping periódico con el token actual. */
    fun start(token: String, deviceId: String = "", deviceName: String = "", deviceType: String = "unknown") {
        // A blank token returns before stop, so any loop already running keeps going.
        if (token.isBlank()) return
        stop()
        job = scope.launch {
            while (isActive) {
                // The first ping goes out right away, before the first delay.
                runCatching { ping(token, deviceId, deviceName, deviceType) }
                delay(INTERVAL_MS)
            }
        }
    }

    fun stop() {
        // Cancellation does not interrupt a blocking execute in progress; the loop ends at the
        // next delay or isActive check.
        job?.cancel()
        job = null
    }

    private fun ping(token: String, deviceId: String, deviceName: String, deviceType: String) {
        val body = JSONObject().apply {
            // Blank device fields are left out, but deviceType is always sent, so the defaults
            // give {"deviceType":"unknown"}.
            if (deviceId.isNotBlank()) put("deviceId", deviceId)
            if (deviceName.isNotBlank()) put("deviceName", deviceName)
            put("deviceType", deviceType)
        }.toString()
        val req = Request.Builder()
            .url("${ServerConfig.backend}/api/app/heartbeat")
            .post(body.toRequestBody("application/json".toMediaType()))
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "TopPlayer/1.0")
            .build()
        // Closing the response releases the connection. The status code is never checked, so any
        // reply counts as a finished ping.
        http.newCall(req).execute().close()
    }
}
