package com.solsavan.app.nav

import android.content.Context
import androidx.navigation.NavHostController
import com.solsavan.app.data.config.AppModeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** Navigate to home or mobile based on the stored app mode, clearing the back stack. */
internal suspend fun navigateByMode(navController: NavHostController, context: Context) {
    val mode = withContext(Dispatchers.IO) {
        // first() reads the current stored mode once and stops, so later mode changes are not
        // observed.
        AppModeStore.getMode(context).first()
    }
    // Any mode other than "mobile" lands on home.
    val dest = if (mode == "mobile") "mobile" else "home"
    navController.navigate(dest) { popUpTo(0) { inclusive = true } }
}
