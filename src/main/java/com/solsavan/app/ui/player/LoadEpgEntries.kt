package com.solsavan.app.ui.player

import androidx.compose.runtime.MutableState

import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamEpgEntry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the short EPG for [sid] and publishes it into [epgEntries] on the main dispatcher.
 * Any failure while loading publishes an empty list.
 */
internal suspend fun loadEpgEntries(
    creds: XtreamCredentials,
    sid: Int,
    epgEntries: MutableState<List<XtreamEpgEntry>>,
) {
    val list = try {
        XtreamApi(creds).getShortEpg(sid, 12)
    } catch (_: Exception) {
        emptyList()
    }
    // The result is written on Main so Compose state changes on the UI thread; the fetch runs on
    // the caller's dispatcher.
    withContext(Dispatchers.Main) {
        epgEntries.value = list
    }
}
