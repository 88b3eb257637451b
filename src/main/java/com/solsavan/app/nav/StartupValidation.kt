package com.solsavan.app.nav

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.auth.AppAuthService
import com.solsavan.app.data.auth.HeartbeatService
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.xtream.XtreamCredentials

/**
 * Runs the credential validation and then starts the device heartbeat at startup.
 */
suspend fun startupValidation(
    profileManager:  ProfileManager,
    startupCtx:      Context,
    creds:           XtreamCredentials,
) {
    // Without a stored token, nothing is validated and the heartbeat never starts.
    val token = profileManager.tokenOrNull() ?: return

    val app      = startupCtx.applicationContext as TopPlayerApp
    // A failing device-id lookup falls back to an empty id so the heartbeat still starts.
    val deviceId = runCatching { app.deviceIdProvider.deviceId }.getOrDefault("")

    val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
    val deviceType = run {
        val mgr = startupCtx.getSystemService(Context.UI_MODE_SERVICE)
                  as? UiModeManager
        when {
            mgr?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> "tv"
            // Infix and binds tighter than >=, so the masked size class is compared; large or
            // xlarge counts as tablet.
            startupCtx.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE -> "tablet"
            else -> "phone"
        }
    }

    // Validate the token; a failure leaves the result null.
    val validateResult = runCatching { AppAuthService.validate(token) }.getOrNull()

    // Validate: persist credential rotation to local store if the server sent new ones.
    val updated = validateResult?.updatedCreds
    // A changed base URL, username or password triggers a save.
    if (updated != null &&
        (updated.baseUrl != creds.baseUrl || updated.username != creds.username || updated.password != creds.password)) {
        profileManager.save(updated)
    }
    // Save the max device count returned by the server.
    validateResult?.maxDevices?.let { profileManager.saveMaxDevices(it) }

    // Runs even when validation failed or returned nothing.
    HeartbeatService.start(token, deviceId, deviceModel, deviceType)
}
