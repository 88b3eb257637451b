/*
 * Reads the stored app mode off the main thread and opens the matching start route.
 */
package com.solsavan.app.nav

import android.content.Context

import androidx.navigation.NavHostController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun navigateToStartDestination(navController: NavHostController, ctx: Context) {
    val mode = withContext(Dispatchers.IO) { readAppMode(ctx) }
    // A null mode or any value other than "mobile" falls back to "home".
    val startRoute = when (mode) {
        "mobile" -> "mobile"
        else -> "home"
    }
    // Clears the whole back stack before opening the start route.
    navController.navigate(startRoute) { popUpTo(0) { inclusive = true } }
}
