/*
 * Stores the app language in a preferences DataStore and exposes it as flows. Reading falls back
 * to ES when no code or an unknown code is stored. Writing also sets a flag that separates a
 * chosen language from that default.
 */
package com.solsavan.app.data.language

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.solsavan.app.ui.theme.AppLanguage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.langDataStore by preferencesDataStore(name = "language_prefs")

object LanguageStore {
    private val KEY = stringPreferencesKey("app_language")
    private val SET_KEY = booleanPreferencesKey("language_set")

    fun flow(context: Context): Flow<AppLanguage> = context.langDataStore.data.map { prefs ->
        val code = prefs[KEY] ?: "es"
        // A stored code that matches no entry's code maps to ES rather than failing.
        AppLanguage.entries.firstOrNull { it.code == code } ?: AppLanguage.ES
    }

    /** True once a language has been explicitly set. */
    fun isSet(context: Context): Flow<Boolean> = context.langDataStore.data.map { prefs ->
        prefs[SET_KEY] == true
    }

    suspend fun set(context: Context, lang: AppLanguage) {
        // Both keys are written in one edit, so isSet never reports true without a stored code.
        context.langDataStore.edit {
            it[KEY] = lang.code
            it[SET_KEY] = true
        }
    }
}
