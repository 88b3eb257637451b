/*
 * Keeps a newest-first list of at most 20 channels in a StateFlow and mirrors it to a JSON file in
 * app storage. init must run first to set the file and load it; before that, add changes only
 * memory.
 */
package com.solsavan.app.data.live

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

object RecentChannelsStore {
    data class RecentChannel(val streamId: Int, val name: String, val icon: String?)

    private const val MAX = 20
    private var file: File? = null
    private val _channels = MutableStateFlow<List<RecentChannel>>(emptyList())
    val channels: StateFlow<List<RecentChannel>> = _channels

    fun init(context: Context) {
        file = File(context.filesDir, "recent_channels.json")
        load()
    }

    fun add(streamId: Int, name: String, icon: String?) {
        // Removing the same id first moves a replayed channel to the front: adding 7 to [3, 7, 5]
        // gives [7, 3, 5].
        val list = _channels.value.filter { it.streamId != streamId }
        val updated = (listOf(RecentChannel(streamId, name, icon)) + list).take(MAX)
        _channels.value = updated
        persist()
    }

    private fun load() {
        val f = file ?: return
        if (!f.exists()) return
        runCatching {
            val arr = JSONArray(f.readText())
            val list = (0 until arr.length()).map {
                val obj = arr.getJSONObject(it)
                // Blank icons read back as null, undoing persist's empty-string encoding; parse
                // failures leave the list unchanged.
                RecentChannel(obj.getInt("id"), obj.getString("name"), obj.optString("icon").ifBlank { null })
            }
            _channels.value = list
        }
    }

    private fun persist() {
        val f = file ?: return
        // Each call rewrites the whole file, and write errors are dropped silently.
        runCatching {
            val arr = JSONArray()
            _channels.value.forEach { ch ->
                val obj = JSONObject()
                obj.put("id", ch.streamId)
                obj.put("name", ch.name)
                obj.put("icon", ch.icon ?: "")
                arr.put(obj)
            }
            f.writeText(arr.toString())
        }
    }
}
