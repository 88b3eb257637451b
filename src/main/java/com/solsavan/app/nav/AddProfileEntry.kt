/*
 * Shows the add-profile screen and, once it reports a connection, checks whether a language is
 * stored. It then opens the profiles list or language selection, removing add_profile from the
 * back stack either way.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.ui.addprofile.AddProfileScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class AddProfileEntry(
    private val profileManager: ProfileManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val context = LocalContext.current
        AddProfileScreen(
            profileManager = profileManager,
            onConnected = {
                CoroutineScope(Dispatchers.Main).launch {
                    // Only the first value of the stored-language flow is read, on the IO
                    // dispatcher. The result comes back to the main dispatcher before navigate
                    // runs.
                    val isSet = withContext(Dispatchers.IO) {
                        LanguageStore.isSet(context).first()
                    }
                    if (isSet) {
                        navController.navigate("profiles") {
                            // Inclusive popping removes add_profile itself, so Back from the next
                            // screen cannot return to the profile form.
                            popUpTo("add_profile") { inclusive = true }
                        }
                    } else {
                        navController.navigate("language_selection") {
                            popUpTo("add_profile") { inclusive = true }
                        }
                    }
                }
            }
        )
    }
}
