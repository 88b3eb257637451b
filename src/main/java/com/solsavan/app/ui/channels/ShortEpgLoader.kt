package com.solsavan.app.ui.channels

import androidx.compose.runtime.MutableState

import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.data.xtream.XtreamLiveStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the short EPG (up to 12 entries) for [stream] and publishes it
 * to [epgEntries] on the main thread. A failed request yields an empty
 * list.
 */
internal class ShortEpgLoader(
    private val creds: XtreamCredentials,
    private val stream: XtreamLiveStream,
    private val epgEntries: MutableState<List<XtreamEpgEntry>>,
) {
    suspend fun load() {
        // Any Exception becomes an empty list, so earlier entries are cleared rather than kept.
        val entries = try {
            val api = XtreamApi(creds)
            api.getShortEpg(stream.streamId, 12)
        } catch (e: Exception) {
            emptyList()
        }
        // The state write is done on Main whatever dispatcher load() runs on.
        withContext(Dispatchers.Main) { epgEntries.value = entries }
    }
}
