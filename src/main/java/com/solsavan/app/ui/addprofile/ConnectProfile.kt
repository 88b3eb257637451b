/*
 * Signs a profile in against the app panel, saves the resulting credentials and reports failures
 * through shared Compose state. The login result chooses one of three paths. On success, cached
 * content is wiped and the device limit, credentials and any token are saved. When the panel does
 * not know the user, caches are wiped and the typed login is saved for the configured server. On
 * an error, the message is shown and loading ends. onConnected runs only after a profile has been
 * saved.
 */
package com.solsavan.app.ui.addprofile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solsavan.app.data.auth.AppAuthService
import com.solsavan.app.data.auth.AppLoginResult
import com.solsavan.app.data.auth.HeartbeatService
import com.solsavan.app.data.cache.VodCache
import com.solsavan.app.data.config.ServerConfig
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import kotlinx.coroutines.CancellationException

internal suspend fun connectProfile(
    deviceId: String,
    deviceName: String,
    deviceType: String,
    context: Context,
    profileManager: ProfileManager,
    onConnected: () -> Unit,
    username: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    try {
        val result = AppAuthService.login(
            username.value,
            password.value,
            deviceId,
            deviceName,
            deviceType
        )

        when (result) {
            is AppLoginResult.Success -> {
                // Both caches are cleared before anything is saved, so content from the previous
                // profile is not kept for the new one.
                VodCache(context).clearAll()
                ContentRepository.clear()
                profileManager.saveMaxDevices(result.maxDevices)
                profileManager.save(result.creds)
                // The token is saved and the heartbeat started only when a non-blank token came
                // back.
                if (result.token.isNotBlank()) {
                    profileManager.saveToken(result.token)
                    HeartbeatService.start(result.token, deviceId, deviceName, deviceType)
                }
            }
            is AppLoginResult.NotInPanel -> {
                VodCache(context).clearAll()
                ContentRepository.clear()
                // Unknown to the panel: use the entered login directly against the default server
                val creds = XtreamCredentials.fromParts(
                    ServerConfig.iptvServer,
                    username.value,
                    password.value
                )
                profileManager.save(creds)
            }
            is AppLoginResult.Error -> {
                error.value = result.message
                loading.value = false
                return
            }
        }

        onConnected()
    } catch (e: CancellationException) {
        throw e // leaving the screen cancels the sign-in; that is no connection error
    } catch (e: Exception) {
        // Any other exception ends loading and shows its message, and onConnected is not called.
        error.value = "Error al conectar: ${e.message}"
        loading.value = false
    }
}
