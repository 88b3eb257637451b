/*
 * Talks to the auth portal over HTTP. It sends either a username and password or a bearer token,
 * and turns the JSON replies into Xtream credentials, a token and a device limit. Both suspend
 * functions move their blocking OkHttp calls onto the IO dispatcher and share one client with
 * fixed timeouts. login returns an AppLoginResult for the caller to branch on. validate returns
 * null for a network failure or a non-JSON body. The portal base URL is read from
 * ServerConfig.authPortal on each call.
 */
package com.solsavan.app.data.auth

import com.solsavan.app.data.config.ServerConfig
import com.solsavan.app.data.xtream.XtreamCredentials
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Auth en dos pasos:
 *   1. POST /api/app/login          → login con usuario+password → devuelve token + xtream creds
 *   2. POST /api/app/validate       → valida token               → devuelve xtream creds + maxDevices
 */
object AppAuthService {

    /**
     * Shared client. Connecting gives up after 15 s and reading after 20 s, and both time-outs
     * surface as exceptions that each method catches.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()


    /**
     * maxDevices defaults to 3 when the reply has no such field. updatedCreds is null when the
     * xtream object or any of its three strings is missing.
     */
    data class ValidateResult(
        val ok: Boolean,
        val updatedCreds: XtreamCredentials? = null,
        val maxDevices: Int = 3,
    )

    /**
     * POST /api/app/validate con el token como Bearer.
     * Devuelve null si la petición falla o la respuesta no es JSON.
     */
    suspend fun validate(token: String): ValidateResult? = withContext(Dispatchers.IO) {
        try {
            // An empty JSON object is posted because the token in the Authorization header
            // identifies the session.
            val body = "{}".toRequestBody("application/json".toMediaType())
            val req = Request.Builder()
                .url("${ServerConfig.authPortal}/api/app/validate")
                .post(body)
                .header("Authorization", "Bearer $token")
                .build()
            // use closes the response whether parsing returns normally or exits early with null.
            http.newCall(req).execute().use { resp ->
                val raw  = resp.body?.string() ?: ""
                // The HTTP status is not checked here, so a JSON error body still yields a
                // ValidateResult. Only a body that isn't a JSON object yields null.
                val root = runCatching { JSONObject(raw) }.getOrNull()
                    ?: return@withContext null
                val ok = root.optBoolean("")
                // Credential parsing is wrapped on its own so a missing field drops only the
                // credentials, not the whole result.
                val creds = runCatching {
                    val xt = root.getJSONObject("xtream")
                    XtreamCredentials(
                        baseUrl   = xt.getString("serverUrl").trimEnd(*charArrayOf()),
                        username  = xt.getString("username"),
                        password  = xt.getString("password"),
                    )
                }.getOrNull()
                val maxDevices = root.optInt("maxDevices", 3)
                ValidateResult(ok = ok, updatedCreds = creds, maxDevices = maxDevices)
            }
        } catch (e: Exception) {
            // Timeouts, IO errors and any other exception also map to null, so callers can't tell
            // them apart from a non-JSON reply.
            null
        }
    }
    suspend fun login(
        username:   String,
        password:   String,
        deviceId:   String = "",
        deviceName: String = "",
        deviceType: String = "unknown",
    ): AppLoginResult = withContext(Dispatchers.IO) {
        try {
            // Optional device fields are added only when non-blank. deviceType is always sent, as
            // "unknown" by default.
            val jsonBody = JSONObject()
                .put("username", username)
                .put("password", password).apply {
                    if (deviceId.isNotBlank())   put("deviceId",   deviceId)
                    if (deviceName.isNotBlank()) put("deviceName", deviceName)
                    put("deviceType", deviceType)
                }.toString()

            val body = jsonBody.toRequestBody("application/json".toMediaType())
            val req  = Request.Builder()
                .url("${ServerConfig.authPortal}/api/app/login")
                .post(body)
                .build()

            http.newCall(req).execute().use { resp ->
                val raw  = resp.body?.string() ?: ""


                // A null root here falls through to the error branch below, which then has an
                // empty server message.
                val root = runCatching { JSONObject(raw) }.getOrNull()

                // Success needs a 2xx status, a JSON body and the flag read from root, all three
                // together.
                if (resp.isSuccessful && root != null && root.optBoolean("")) {
                    // getJSONObject and getString throw if xtream or its fields are missing, which
                    // lands in the catch and reports the no-connection message.
                    val xt       = root.getJSONObject("xtream")
                    val token    = root.optString("token", "")
                    val account  = root.optJSONObject("account")
                    // The limit is read from the nested account object, while validate reads it at
                    // the top level. Both fall back to 3.
                    val maxDevices = account?.optInt("maxDevices", 3) ?: 3
                    return@withContext AppLoginResult.Success(
                        creds      = XtreamCredentials(
                            baseUrl   = xt.getString("serverUrl").trimEnd(*charArrayOf()),
                            username  = xt.getString("username"),
                            password  = xt.getString("password"),
                        ),
                        token      = token,
                        maxDevices = maxDevices,
                    )

                }

                // The server's error text wins when present, and otherwise the status picks the
                // fallback. For example, a 401 with body {} gives the wrong-credentials text, and
                // a 500 gives the connection-error text.
                val errMsg = root?.optString("error") ?: ""
                when (resp.code) {
                    401, 403 -> AppLoginResult.Error(errMsg.ifBlank { "Usuario o contraseña incorrectos" })
                    else     -> AppLoginResult.Error(errMsg.ifBlank { "Error de conexión" })
                }
            }
        } catch (e: Exception) {
            // Any exception, including a failed parse on the success path, becomes this generic
            // message.
            AppLoginResult.Error("Sin conexión. Inténtalo de nuevo.")
        }
    }
}
