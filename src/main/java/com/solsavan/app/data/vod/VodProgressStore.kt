/*
 * Keeps a per-profile, newest-first list of partly watched movies and series episodes in a
 * StateFlow, and mirrors it to a JSON file. init must run before setProfile, which picks the
 * profile's file and loads it. Until a file is set, save and remove change only the in-memory
 * list. save drops any old entry for the key, puts a new one at the front unless it is at least
 * 95% watched, caps the list, and rewrites the whole file.
 */
package com.solsavan.app.data.vod

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gelişmiş "İzlemeye Devam Et" dosyası: film VE dizi bölümlerini tutar, her girişe poster +
 * konum (pozisyon/süre) bilgisi yazar. %95+ tamamlananlar listeden düşer.
 * Canlı TV buraya katılmaz. Profil bazlı yalıtım; dosya+StateFlow yapısı.
 */
object VodProgressStore {

    data class WatchItem(
        val key: String,          // VOD anahtarı
        val type: String,         // "movie" | "series"
        val title: String,
        val poster: String?,
        val streamUrl: String,    // kaynak URL
        val positionMs: Long,
        val durationMs: Long,
        val updatedAt: Long,
        val seriesId: Int = 0,    // dizi bölümleri için dizi kimliği
        val season: Int = 0,
        val episode: Int = 0,
    ) {
        /**
         * Clamped to 0..1. For example, 60000 of 120000 ms gives 0.5, and a zero or negative
         * duration gives 0.
         */
        val progress: Float get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    }

    /**
     * Applied only in save, after the new entry is placed at the front, so the oldest entries at
     * the end fall off.
     */
    private const val MAX_ITEMS = 30
    /**
     * An entry whose ratio reaches this value is removed rather than stored.
     */
    private const val DONE_THRESHOLD = 0.95f

    /**
     * Stays null until setProfile runs, and while null both load and persist return without doing
     * anything.
     */
    private var file: File? = null
    private val _items = MutableStateFlow<List<WatchItem>>(emptyList())
    val items: StateFlow<List<WatchItem>> = _items
    /**
     * setProfile does nothing until init has set this.
     */
    private var appContext: Context? = null

    fun init(context: Context) { appContext = context.applicationContext }

    fun setProfile(profileId: String) {
        val ctx = appContext ?: return
        // One file per profile; load replaces the in-memory list, and a missing or unreadable file
        // empties it.
        file = File(ctx.filesDir, "vod_progress_$profileId.json")
        load()
    }

    /** Bir bölüm/film konumunu kaydet; %95+ ise listeden düş. */
    fun save(key: String, type: String, title: String, poster: String?, streamUrl: String,
             positionMs: Long, durationMs: Long, now: Long, seriesId: Int = 0, season: Int = 0, episode: Int = 0) {
        // Any other type is ignored, and the list is left unchanged.
        if (type != "movie" && type != "series") return
        if (durationMs <= 0 || positionMs <= 3000) return   // ≤3sn başlangıç kaydedilmesin
        // For example, 5700000 of 6000000 ms gives 0.95, which is not below the threshold, so the
        // key is removed and not re-added.
        val ratio = positionMs.toFloat() / durationMs.toFloat()
        // Removing first keeps each key at most once and moves an updated key to the front.
        var list = _items.value.filterNot { it.key == key }
        if (ratio < DONE_THRESHOLD) {
            list = (listOf(WatchItem(key, type, title, poster, streamUrl, positionMs, durationMs, now,
                seriesId, season, episode)) + list).take(MAX_ITEMS)
        }
        _items.value = list
        persist()
    }

    /**
     * Returns 0 when the key is absent.
     */
    fun positionOf(key: String): Long = _items.value.firstOrNull { it.key == key }?.positionMs ?: 0L
    fun remove(key: String) { _items.value = _items.value.filterNot { it.key == key }; persist() }
    fun progressOf(key: String): Float = _items.value.firstOrNull { it.key == key }?.progress ?: 0f

    fun moviesOnly(): List<WatchItem> = _items.value.filter { it.type == "movie" }
    fun seriesOnly(): List<WatchItem> = _items.value.filter { it.type == "series" }

    private fun load() {
        val f = file ?: return
        // Clearing here means a new profile without a file never shows the previous profile's
        // items.
        if (!f.exists()) { _items.value = emptyList(); return }
        try {
            val arr = JSONArray(f.readText())
            val out = ArrayList<WatchItem>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // A null poster is written as an empty string and read back as null; the sid, sea
                // and epi fields fall back to 0.
                out.add(WatchItem(
                    key = o.getString("key"),
                    type = o.getString("type"),
                    title = o.getString("title"),
                    poster = o.optString("poster").ifBlank { null },
                    streamUrl = o.getString("url"),
                    positionMs = o.getLong("pos"),
                    durationMs = o.getLong("dur"),
                    updatedAt = o.getLong("ts"),
                    seriesId = o.optInt("sid", 0),
                    season = o.optInt("sea", 0),
                    episode = o.optInt("epi", 0),
                ))
            }
            // Restores the newest-first order that save keeps.
            _items.value = out.sortedByDescending { it.updatedAt }
        } catch (_: Throwable) { _items.value = emptyList() /* bozuk dosya → boş liste */ }
    }

    private fun persist() {
        val f = file ?: return
        try {
            val arr = JSONArray()
            for (it in _items.value) {
                arr.put(JSONObject().apply {
                    put("key", it.key); put("type", it.type); put("title", it.title)
                    put("poster", it.poster ?: ""); put("url", it.streamUrl)
                    put("pos", it.positionMs); put("dur", it.durationMs); put("ts", it.updatedAt)
                    put("sid", it.seriesId); put("sea", it.season); put("epi", it.episode)
                })
            }
            // Write failures are swallowed, so the in-memory list can differ from the file.
            f.writeText(arr.toString())
        } catch (_: Throwable) {}
    }
}
