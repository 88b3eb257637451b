/*
 * Stores Xtream login details, an app token and a device limit in the profile DataStore and reads
 * them back. The credentials flow emits credentials only when all three login fields are present.
 * The one-shot readers take the first snapshot of the store, and every write goes through edit, so
 * each save is applied as a single transaction.
 */
package com.solsavan.app.data.profile

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.solsavan.app.data.xtream.XtreamCredentials
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ProfileManager(private val context: Context) {

    private val KEY_BASE     = stringPreferencesKey("base_url")
    private val KEY_USER     = stringPreferencesKey("username")
    private val KEY_PASS     = stringPreferencesKey("password")
    private val KEY_TOKEN    = stringPreferencesKey("app_token")
    private val KEY_MAX_DEVICES = intPreferencesKey("max_devices")

    val credentials: Flow<XtreamCredentials?> = context.getProfileStore().data.map { prefs ->
        val base = prefs[KEY_BASE]
        val user = prefs[KEY_USER]
        val pass = prefs[KEY_PASS]
        // A partly saved profile, for example one with a base URL and a username but no password,
        // yields null rather than a partial object.
        if (base != null && user != null && pass != null) {
            XtreamCredentials(base, user, pass)
        } else null
    }

    suspend fun currentOrNull(): XtreamCredentials? = credentials.first()

    suspend fun save(creds: XtreamCredentials) {
        context.getProfileStore().edit { prefs ->
            prefs[KEY_BASE] = creds.baseUrl
            prefs[KEY_USER] = creds.username
            prefs[KEY_PASS] = creds.password
        }
    }

    suspend fun clear() {
        // Removes every key in this store, including the token and the device limit, not just the
        // login fields.
        context.getProfileStore().edit { it.clear() }
    }

    suspend fun saveToken(token: String) {
        context.getProfileStore().edit { it[KEY_TOKEN] = token }
    }

    suspend fun tokenOrNull(): String? {
        return context.getProfileStore().data.first()[KEY_TOKEN]
    }

    suspend fun saveMaxDevices(n: Int) {
        context.getProfileStore().edit { it[KEY_MAX_DEVICES] = n }
    }

    suspend fun maxDevicesOrNull(): Int? {
        return context.getProfileStore().data.first()[KEY_MAX_DEVICES]
    }
}
