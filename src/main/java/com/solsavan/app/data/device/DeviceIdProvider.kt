package com.solsavan.app.data.device

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings

import java.security.MessageDigest

/**
 * Per-device identifier derived from ANDROID_ID and build properties, hashed with
 * SHA-256. The result is cached in shared preferences so it is derived only once.
 */
class DeviceIdProvider(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stable 16-char uppercase-hex device id, computed lazily and cached. */
    val deviceId: String by lazy { computeOrLoad(context) }

    private fun computeOrLoad(ctx: Context): String {
        // Cached value wins.
        prefs.getString(KEY_DEVICE_ID, null)?.let { return it }

        // A null ANDROID_ID becomes empty, so the seed then starts with "|" and only the build
        // fields vary.
        val androidId = Settings.Secure.getString(
            ctx.contentResolver,
            Settings.Secure.ANDROID_ID,
        ).orEmpty()

        // Combine ANDROID_ID with coarse-grained hardware signals.
        val seed = buildString {
            append(androidId)
            append('|')
            append(listOf(Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.BOARD, Build.PRODUCT).joinToString("|"))
        }

        // SHA-256 gives 64 hex chars; the first 16 (8 bytes) are kept, e.g. "3fa9c0..." becomes
        // "3FA9C0...".
        val id = seed.sha256Hex().take(16).uppercase()
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    private fun String.sha256Hex(): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(this.toByteArray(Charsets.UTF_8))
        // "%02x" pads every byte to two digits, so the string is always 64 chars.
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val PREFS = "topplayer_device"
        private const val KEY_DEVICE_ID = "device_id"
    }
}
