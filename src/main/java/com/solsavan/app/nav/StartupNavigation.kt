package com.solsavan.app.nav

import android.content.Context
import androidx.navigation.NavHostController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the saved mode and navigates to mobile or home, clearing the startup back stack. */
suspend fun startupNavigation(
    navController: NavHostController,
    startupCtx: Context,
) {
    // The stored mode is read off the main thread; navigation resumes on the caller's dispatcher.
    val mode  = withContext(Dispatchers.IO) { modeLookup(startupCtx) }
    // Any value other than "mobile" goes home.
    val route = if (mode == "mobile") "mobile" else "home"
    navController.navigate(route) {
        // Dropping startup keeps Back from re-running it.
        popUpTo("startup") { inclusive = true }
    }
}
