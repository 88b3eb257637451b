package com.solsavan.app.data.repo

import android.content.Context
import com.solsavan.app.data.cache.VodCache
import com.solsavan.app.data.crash.CrashReporter
import com.solsavan.app.data.favorites.FavoritesStore
import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCategory
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamLiveStream
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.data.xtream.XtreamVodStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Source of truth for Live/Movies/Series content.
 *
 * Movies and series are seeded from the disk cache (VodCache), then all sections
 * are refreshed in parallel and published.
 * clear() drops the content and stops in-flight results from being published.
 */
object ContentRepository {

    data class LiveData(
        val categories: List<XtreamCategory>,
        val streams: List<XtreamLiveStream>,
    )

    data class VodData(
        val categories: List<XtreamVodCategory>,
        val byCategory: Map<String, List<XtreamVodStream>>,
        val latest: List<XtreamVodStream>,
        val featured: XtreamVodStream?,
    )

    data class SeriesData(
        val categories: List<XtreamVodCategory>,
        val byCategory: Map<String, List<XtreamSeries>>,
        val latest: List<XtreamSeries>,
        val featured: XtreamSeries?,
    )

    private val _live = MutableStateFlow<LiveData?>(null)
    private val _vod = MutableStateFlow<VodData?>(null)
    private val _series = MutableStateFlow<SeriesData?>(null)
    val live: StateFlow<LiveData?> = _live
    val vod: StateFlow<VodData?> = _vod
    val series: StateFlow<SeriesData?> = _series

    private val generation = AtomicInteger(0)

    @Volatile
    var loaded: Boolean = false
        private set

    /**
     * Seed cache, then refresh all sections in parallel.
     * Safe to call again after clear() (generation prevents stale writes).
     */
    suspend fun preload(context: Context, creds: XtreamCredentials) {
        // Each call takes a fresh generation. A later preload() or clear() bumps it, so every
        // write below guarded by isCurrent(gen) from this call is then dropped.
        val gen = generation.incrementAndGet()
        FavoritesStore.setService(creds.serviceId)

        val api = XtreamApi(creds)
        val cache = VodCache(context)

        coroutineScope {
            // If Live fails, retry it once after a short delay.
            val liveJob = async {
                var ok = loadLive(api, context, creds, gen)
                // A superseded load skips the retry rather than fetching data it could not
                // publish.
                if (!ok && isCurrent(gen)) {
                    delay(1500)
                    ok = loadLive(api, context, creds, gen)
                }
                ok
            }

            val vodJob = async {
                runCatching {
                    // Seed from cache
                    cache.loadMovies()?.let { (cats, streams) ->
                        if (isCurrent(gen)) _vod.value = buildVod(cats, streams)
                    }
                    val cats = api.getVodCategories().distinctBy { it.id }
                    val streams = api.getVodStreams().distinctBy { it.streamId }
                    // The cache is written even when this load has been superseded; the generation
                    // guards only publishing.
                    cache.saveMovies(cats, streams)
                    if (isCurrent(gen)) _vod.value = buildVod(cats, streams)
                }
            }

            val seriesJob = async {
                runCatching {
                    cache.loadSeries()?.let { (cats, list) ->
                        if (isCurrent(gen)) _series.value = buildSeries(cats, list)
                    }
                    val cats = api.getSeriesCategories().distinctBy { it.id }
                    val list = api.getSeries().distinctBy { it.seriesId }
                    cache.saveSeries(cats, list)
                    if (isCurrent(gen)) _series.value = buildSeries(cats, list)
                }
            }

            val liveOk = liveJob.await()
            vodJob.await()
            seriesJob.await()
            // loaded tracks Live only. Movie and series failures are absorbed by runCatching and
            // never clear it. A superseded load leaves the flag to the newer one.
            if (isCurrent(gen)) loaded = liveOk
        }
    }

    /** True only if this load published Live data; false lets the caller retry. */
    private suspend fun loadLive(
        api: XtreamApi,
        context: Context,
        creds: XtreamCredentials,
        gen: Int,
    ): Boolean = try {
        val cats = api.getLiveCategories().distinctBy { it.id }
        val streams = api.getLiveStreams().distinctBy { it.streamId }
        // Nothing at all counts as a failure; results of a superseded load are dropped.
        if ((cats.isEmpty() && streams.isEmpty()) || !isCurrent(gen)) false
        else {
            _live.value = LiveData(cats, streams)
            true
        }
    } catch (ce: CancellationException) {
        throw ce // never swallow cancellation as a "live failure"
    } catch (t: Throwable) {
        // A Live failure is reported and must not abort the sibling preload jobs.
        CrashReporter.log(context, "load-live", t, "service=${creds.serviceId}")
        false
    }

    /** Drops all content and stops publishing in-flight preload results. */
    fun clear() {
        // The bump comes first, so a preload still running fails isCurrent before the flows are
        // nulled and cannot repopulate them.
        generation.incrementAndGet()
        _live.value = null
        _vod.value = null
        _series.value = null
        loaded = false
    }

    private fun isCurrent(gen: Int) = generation.get() == gen

    private fun buildVod(
        cats: List<XtreamVodCategory>,
        streams: List<XtreamVodStream>,
    ): VodData {
        // Cache-seeded lists arrive here without the dedup applied to network results, so
        // duplicates are removed again.
        val uniqueCats = cats.distinctBy { it.id }
        val uniqueStreams = streams.distinctBy { it.streamId }
        // Streams without a categoryId appear only in latest and featured, never in a category
        // row.
        val byCategory = uniqueStreams
            .filter { it.categoryId != null }
            .groupBy { it.categoryId!! }
            .mapValues { (_, list) -> list.sortedByDescending { it.added } }
        // Categories with no streams are dropped, so no empty rows are published. For example, 5
        // categories with streams in 3 gives 3 rows.
        val withRows = uniqueCats.filter { byCategory.containsKey(it.id) }
        val latest = uniqueStreams.sortedByDescending { it.added }
        // Null when streams is empty. On equal ratings the first stream in list order wins.
        val featured = uniqueStreams.maxByOrNull { it.rating }
        return VodData(withRows, byCategory, latest, featured)
    }

    private fun buildSeries(
        cats: List<XtreamVodCategory>,
        list: List<XtreamSeries>,
    ): SeriesData {
        val uniqueCats = cats.distinctBy { it.id }
        val uniqueSeries = list.distinctBy { it.seriesId }
        val byCategory = uniqueSeries
            .filter { it.categoryId != null }
            .groupBy { it.categoryId!! }
            .mapValues { (_, l) -> l.sortedByDescending { it.seriesId } }
        val withRows = uniqueCats.filter { byCategory.containsKey(it.id) }
        val latest = uniqueSeries.sortedByDescending { it.seriesId }
        // Featured must carry artwork.
        val featured = uniqueSeries.filter { !it.cover.isNullOrBlank() }.maxByOrNull { it.rating }
        return SeriesData(withRows, byCategory, latest, featured)
    }
}
