package com.solsavan.app.nav

import android.app.Activity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.channels.ChannelsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TopPlayerNavGraphChannelsContent(
    private val navController: NavHostController,
    private val profileManager: ProfileManager,
    private val credentialsState: State<XtreamCredentials?>,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Nothing is drawn until credentials exist; reading the State here recomposes the screen
        // once they arrive.
        val creds = credentialsState.value ?: return
        // Null outside an Activity, which makes exit a no-op.
        val activity = LocalContext.current as? Activity
        // Channel id handed over by the home screen, if it opened a specific channel
        val openChannelFromHome = navController.previousBackStackEntry?.savedStateHandle?.get<Int>("open_channel_id")
        // Playing pops back to "home" without removing it, so back from the player returns home
        // rather than here. Switching account clears the stored profile on IO without waiting, then
        // removes "channels" from the stack.
        ChannelsScreen(
            creds = creds,
            onPlayChannel = { url ->
                navController.navigate(url) { launchSingleTop = true; popUpTo("home") }
            },
            onSwitchAccount = {
                CoroutineScope(Dispatchers.IO).launch { clearProfiles(profileManager) }
                navController.navigate("add_profile") { popUpTo("channels") { inclusive = true } }
            },
            onExitApp = { activity?.finishAndRemoveTask() },
            initialOpenChannelId = openChannelFromHome,
        )
    }
}
