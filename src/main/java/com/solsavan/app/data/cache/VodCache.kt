/*
 * Stores the movie and series catalogues as JSON files in the app cache directory so they can be
 * reloaded later. For each kind there is a freshness check based on the file's modification time,
 * a save that writes categories and items into one object, a load that rebuilds both lists, and a
 * delete. Save and load run on the IO dispatcher and report failure through a Result or null
 * instead of throwing. Loading never checks age, so a stale file still loads. Null strings are
 * written as empty strings and read back as null.
 */
package com.solsavan.app.data.cache

import android.content.Context
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.data.xtream.XtreamVodStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON-file cache for VOD (movies) and series content.
 * TTL: 6 h (21 600 000 ms).
 * Files: <cacheDir>/vod_movies.json  and  <cacheDir>/vod_series.json
 */
class VodCache(context: Context) {

    companion object {
        const val MAX_AGE_MS = 6L * 60 * 60 * 1000
    }

    private val dir = context.cacheDir

    // ─── Movies ──────────────────────────────────────────────────────────────

    private fun moviesFile() = File(dir, "vod_movies.json")

    fun isMoviesCacheValid(): Boolean {
        val f = moviesFile()
        // Age is the current time minus lastModified. A file written 5 h ago has age 18,000,000,
        // which is below 21,600,000, so it is valid. The comparison is strict, so a file exactly 6
        // h old is stale. A lastModified in the future gives a negative age, which counts as
        // valid.
        return f.exists() && (System.currentTimeMillis() - f.lastModified()) < MAX_AGE_MS
    }

    suspend fun saveMovies(
        cats: List<XtreamVodCategory>,
        streams: List<XtreamVodStream>
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // writeText replaces the whole file, which also resets lastModified and so restarts the
        // freshness window. Any JSON or IO exception becomes Result.failure.
        runCatching {
            val root = JSONObject()
            root.put("cats", cats.toJson())
            root.put("streams", streams.toMovieJson())
            moviesFile().writeText(root.toString())
        }
    }

    /** Returns null when the cache file is absent or corrupted. */
    suspend fun loadMovies(): Pair<List<XtreamVodCategory>, List<XtreamVodStream>>? =
        withContext(Dispatchers.IO) {
            // A missing file makes readText throw, and a missing key or wrong type throws from the
            // getters. All of these collapse into null, so callers cannot tell an absent cache
            // from a corrupted one.
            runCatching {
                val root = JSONObject(moviesFile().readText())
                val cats    = root.getJSONArray("cats").toCats()
                val streams = root.getJSONArray("streams").toMovieStreams()
                cats to streams
            }.getOrNull()
        }

    /**
     * Returns false when the file did not exist or could not be removed.
     */
    fun clearMovies(): Boolean = moviesFile().delete()

    // ─── Series ──────────────────────────────────────────────────────────────

    private fun seriesFile() = File(dir, "vod_series.json")

    fun isSeriesCacheValid(): Boolean {
        val f = seriesFile()
        // Uses the same strict age rule as the movies check.
        return f.exists() && (System.currentTimeMillis() - f.lastModified()) < MAX_AGE_MS
    }

    suspend fun saveSeries(
        cats: List<XtreamVodCategory>,
        series: List<XtreamSeries>
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val root = JSONObject()
            root.put("cats", cats.toJson())
            root.put("series", series.toSeriesJson())
            seriesFile().writeText(root.toString())
        }
    }

    suspend fun loadSeries(): Pair<List<XtreamVodCategory>, List<XtreamSeries>>? =
        withContext(Dispatchers.IO) {
            runCatching {
                val root = JSONObject(seriesFile().readText())
                val cats   = root.getJSONArray("cats").toCats()
                // The item array is read from "series", which matches the key saveSeries writes.
                val series = root.getJSONArray("series").toSeriesList()
                cats to series
            }.getOrNull()
        }

    fun clearSeries(): Boolean = seriesFile().delete()

    /** Clears both movies and series caches, ignoring failures. */
    fun clearAll() { runCatching { moviesFile().delete() }; runCatching { seriesFile().delete() } }

    // ─── (De)serialisation helpers ────────────────────────────────────────────

    private fun List<XtreamVodCategory>.toJson(): JSONArray {
        val arr = JSONArray()
        forEach { c ->
            arr.put(JSONObject().put("id", c.id).put("name", c.name))
        }
        return arr
    }

    private fun JSONArray.toCats(): List<XtreamVodCategory> =
        (0 until length()).map { i ->
            val o = getJSONObject(i)
            // getString throws if either key is missing, and that fails the entire load.
            XtreamVodCategory(o.getString("id"), o.getString("name"))
        }

    private fun List<XtreamVodStream>.toMovieJson(): JSONArray {
        val arr = JSONArray()
        forEach { s ->
            val o = JSONObject()
            o.put("id", s.streamId)
            o.put("n", s.name)
            // A null icon is stored as "", and ifBlank turns it back into null on load. A blank
            // non-null icon therefore also comes back as null.
            o.put("ico", s.streamIcon ?: "")
            o.put("rat", s.rating)
            o.put("add", s.added)
            o.put("cat", s.categoryId ?: "")
            o.put("ext", s.containerExtension)
            arr.put(o)
        }
        return arr
    }

    private fun JSONArray.toMovieStreams(): List<XtreamVodStream> =
        (0 until length()).map { i ->
            val o = getJSONObject(i)
            // These abbreviated keys must match toMovieJson exactly, or every movie load returns
            // null.
            XtreamVodStream(
                streamId           = o.getInt("id"),
                name               = o.getString("n"),
                streamIcon         = o.getString("ico").ifBlank { null },
                rating             = o.getDouble("rat").toFloat(),
                added              = o.getLong("add"),
                categoryId         = o.getString("cat").ifBlank { null },
                containerExtension = o.getString("ext")
            )
        }

    private fun List<XtreamSeries>.toSeriesJson(): JSONArray {
        val arr = JSONArray()
        forEach { s ->
            val o = JSONObject()
            o.put("id",  s.seriesId)
            o.put("n",   s.name)
            o.put("cov", s.cover ?: "")
            o.put("plt", s.plot)
            o.put("gnr", s.genre)
            o.put("rel", s.releaseDate)
            o.put("rat", s.rating)
            o.put("cat", s.categoryId ?: "")
            arr.put(o)
        }
        return arr
    }

    private fun JSONArray.toSeriesList(): List<XtreamSeries> =
        (0 until length()).map { i ->
            val o = getJSONObject(i)
            // These keys must match toSeriesJson. Cover and category use the same
            // empty-string-to-null round trip as movies, while plot, genre and release date are
            // stored as they are.
            XtreamSeries(
                seriesId    = o.getInt("id"),
                name        = o.getString("n"),
                cover       = o.getString("cov").ifBlank { null },
                plot        = o.getString("plt"),
                genre       = o.getString("gnr"),
                releaseDate = o.getString("rel"),
                rating      = o.getDouble("rat").toFloat(),
                categoryId  = o.getString("cat").ifBlank { null }
            )
        }
}
