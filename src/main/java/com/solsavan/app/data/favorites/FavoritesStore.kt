package com.solsavan.app.data.favorites

import android.content.Context

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONArray

/**
 * Persisted set of favourite channel stream IDs, isolated per panel service and per profile.
 * Switching service or profile reloads the matching favourites file.
 */
object FavoritesStore {
    private var file: File? = null
    private var appContext: Context? = null

    private var serviceKey: String = ""
    private var profileKey: String = "default"

    private val _favorites = MutableStateFlow<Set<Int>>(emptySet())
    val favorites: StateFlow<Set<Int>> = _favorites

    @Synchronized
    fun init(context: Context) {
        appContext = context.applicationContext
        // Opens the file of the initial keys, which the setters skip when they are set again.
        reopen()
    }

    /** Switch the active panel service. Blank = profile-only favourites file. */
    @Synchronized
    fun setService(serviceId: String) {
        // Every non-alphanumeric char becomes "_", so "tv.one" and "tv-one" share one key and
        // file.
        val cleaned = serviceId.trim().replace(Regex("[^A-Za-z0-9]"), "_")
        if (cleaned == serviceKey) return
        serviceKey = cleaned
        reopen()
    }

    @Synchronized
    fun setProfile(profileId: String) {
        // A blank profile and "default" map to the same file.
        val cleaned = profileId.ifBlank { "default" }
        if (cleaned == profileKey) return
        profileKey = cleaned
        reopen()
    }

    private fun reopen() {
        // init must run first; otherwise the key still changes but no file is opened.
        val ctx = appContext ?: return
        val newFile = if (serviceKey.isBlank()) {
            // Without a service key, favourites live in `favorites_<profile>.json`.
            File(ctx.filesDir, "favorites_${profileKey}.json")
        } else {
            File(ctx.filesDir, "favorites_${serviceKey}_${profileKey}.json").also { target ->
                // Seed a new service-scoped file from the profile-only file, if one exists.
                val legacy = File(ctx.filesDir, "favorites_${profileKey}.json")
                // Copies only when the service file is missing, so an existing one is never
                // overwritten; a failed copy leaves it starting empty.
                if (!target.exists() && legacy.exists()) {
                    runCatching { target.writeText(legacy.readText()) }
                }
            }
        }
        file = newFile
        load()
    }

    @Synchronized
    fun toggle(streamId: Int) {
        val next = _favorites.value.let { cur ->
            if (streamId in cur) cur - streamId else cur + streamId
        }
        // Memory is updated before writing, so a failed write keeps the change in memory only.
        _favorites.value = next
        persist()
    }

    fun isFavorite(streamId: Int): Boolean = streamId in _favorites.value

    private fun load() {
        val target = file ?: return
        if (!target.exists()) {
            _favorites.value = emptySet()
            return
        }
        // An unreadable or malformed file gives an empty set, so the previous profile's or
        // service's favourites are not shown or saved into this file.
        runCatching {
            val arr = JSONArray(target.readText())
            val out = mutableSetOf<Int>()
            for (i in 0 until arr.length()) out.add(arr.getInt(i))
            _favorites.value = out
        }.onFailure { _favorites.value = emptySet() }
    }

    private fun persist() {
        val target = file ?: return
        runCatching {
            val arr = JSONArray()
            _favorites.value.forEach { arr.put(it) }
            target.writeText(arr.toString())
        }
    }
}
