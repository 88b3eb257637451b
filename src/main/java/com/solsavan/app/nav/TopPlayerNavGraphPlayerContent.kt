/*
 * Shows the player for a stream that the previous back stack entry left in its savedStateHandle
 * under stream_url and channel_name; going back pops this entry.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.ui.player.PlayerScreen

internal class TopPlayerNavGraphPlayerContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Without a previous entry or a stream URL, nothing is composed; a missing name becomes
        // empty.
        val prev = navController.previousBackStackEntry?.savedStateHandle ?: return
        val streamUrl = prev.get<String>("stream_url") ?: return
        val channelName = prev.get<String>("channel_name") ?: ""
        PlayerScreen(
            streamUrl = streamUrl,
            channelName = channelName,
            onBack = { navController.popBackStack() },
        )
    }
}
