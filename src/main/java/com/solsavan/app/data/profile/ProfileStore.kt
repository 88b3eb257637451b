package com.solsavan.app.data.profile

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.profileDataStore by preferencesDataStore(name = "profile_prefs")

/** The signed-in account's store that ProfileManager reads and writes. */
fun Context.getProfileStore(): DataStore<Preferences> = applicationContext.profileDataStore
