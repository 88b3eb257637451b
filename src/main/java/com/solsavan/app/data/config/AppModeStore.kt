/*
 * Keeps one app-mode string in the mode_prefs Preferences DataStore.
 */
package com.solsavan.app.data.config

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.modeDataStore by preferencesDataStore(name = "mode_prefs")

/** The chosen app mode, "tv" or "mobile"; null until one is chosen. */
object AppModeStore {
    private val KEY = stringPreferencesKey("app_mode")

    // The flow emits null while no mode is stored and a new value after each setMode; going
    // through applicationContext means any context reaches the same store.
    fun getMode(context: Context): Flow<String?> = context.applicationContext.modeDataStore.data.map { it[KEY] }

    suspend fun setMode(context: Context, mode: String) {
        context.applicationContext.modeDataStore.edit { it[KEY] = mode }
    }
}
