package com.solsavan.app.nav

import android.content.Context
import androidx.navigation.NavHostController
import com.solsavan.app.data.language.LanguageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Opens the language selection when no language has been chosen yet. The route with back is
 * used, so confirming the choice returns to the screen that asked.
 */
internal suspend fun NavHostController.checkLanguageAndNavigate(context: Context) {
    val isSet = withContext(Dispatchers.IO) { LanguageStore.isSet(context).first() }
    if (!isSet) navigate("language_selection_back")
}
