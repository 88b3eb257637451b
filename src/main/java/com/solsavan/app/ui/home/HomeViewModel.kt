package com.solsavan.app.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solsavan.app.data.favorites.FavoritesStore
import com.solsavan.app.data.parental.ParentalStore
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCredentials
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Drives the curated home screen.
 *
 * The Favorites and New Arrivals shelves are derived from [ContentRepository]
 * and [FavoritesStore]. The Trending shelves come from [TrendingService] and
 * are merged in once they load.
 */
class HomeViewModel(app: Application, private val creds: XtreamCredentials) : AndroidViewModel(app) {

    private val _state = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val state: StateFlow<HomeUiState> = _state

    private var trending: TrendingService.Trending? = null
    private val api = XtreamApi(creds)
    /**
     * This and epgRequested are touched only from viewModelScope coroutines, which run on the main
     * thread.
     */
    private val epgCache = mutableMapOf<Int, String>()
    private val epgRequested = mutableSetOf<Int>()

    init {
        observeContent()
        observeEpg()
        loadTrending()
        // Start a preload when no catalog has been loaded yet; failures are ignored.
        if (ContentRepository.live.value == null &&
            ContentRepository.vod.value == null &&
            ContentRepository.series.value == null
        ) {
            viewModelScope.launch { runCatching { ContentRepository.preload(getApplication(), creds) } }
        }
    }

    /** Rebuild the catalog-derived shelves whenever the store or favorites change. */
    private fun observeContent() {
        viewModelScope.launch {
            combine(
                ContentRepository.live,
                ContentRepository.vod,
                ContentRepository.series,
                FavoritesStore.favorites,
            ) { liveData, vodData, seriesData, favorites ->
                // Adult live categories, used to hide trending entries that point at
                // an age-restricted channel.
                val adultCats = liveData?.let { ParentalStore.adultCategoryIds(it.categories) }.orEmpty()
                val adultStreams = liveData?.streams.orEmpty()
                    .filter { it.categoryId in adultCats }.map { it.streamId.toString() }.toSet()
                // epgCache is copied so later cache writes don't alter a published state. The top
                // shelves are the 10 best-rated of the latest lists, not of the whole catalog.
                HomeUiState.Ready(
                    favoriteChannels = liveData?.streams.orEmpty().filter { it.streamId in favorites }.take(20),
                    latestMovies = vodData?.latest.orEmpty().take(20),
                    latestSeries = seriesData?.latest.orEmpty().take(20),
                    topMovies = vodData?.latest.orEmpty().sortedByDescending { it.rating }.take(10),
                    topSeries = seriesData?.latest.orEmpty().sortedByDescending { it.rating }.take(10),
                    // Drop trending entries that point at a hidden (adult) live channel.
                    trendingLive = trending?.live.orEmpty().filterNot { it.itemId in adultStreams },
                    trendingMovies = trending?.movies.orEmpty(),
                    trendingSeries = trending?.series.orEmpty(),
                    epgNow = epgCache.toMap(),
                )
            }.collect { _state.value = it }
        }
    }

    /**
     * Fetch Now/Next (EPG) titles for the live channels shown on Home — favorites
     * and trending — so each tile can show what's currently on. Lazy + memoised:
     * every channel is requested once, then served from [epgCache].
     */
    private fun observeEpg() {
        viewModelScope.launch {
            state.collect { st ->
                val ready = st as? HomeUiState.Ready ?: return@collect
                val ids = buildSet {
                    // Trending item ids that don't parse as Int get no EPG lookup.
                    ready.trendingLive.mapNotNullTo(this) { it.itemId.toIntOrNull() }
                    ready.favoriteChannels.forEach { add(it.streamId) }
                }.filter { it !in epgRequested }
                if (ids.isEmpty()) return@collect
                // Ids are marked before the fetch so later state emissions don't request them
                // again; a channel that fails or has no current title is never requested again.
                epgRequested += ids
                // Fetching runs in its own coroutine so the state collector keeps receiving
                // emissions while requests are in flight.
                viewModelScope.launch {
                    var changed = false
                    for (id in ids) {
                        try {
                            api.getShortEpg(id)
                                .firstOrNull { it.nowPlaying }?.title?.takeIf { it.isNotBlank() }
                                ?.let { epgCache[id] = it; changed = true }
                        } catch (e: Exception) {
                            // A channel whose EPG can't be fetched is skipped.
                        }
                    }
                    if (changed) {
                        // If the state is not Ready, the fetched titles stay in epgCache and enter
                        // the state on the next combine rebuild.
                        val cur = _state.value as? HomeUiState.Ready ?: return@launch
                        _state.value = cur.copy(epgNow = epgCache.toMap())
                    }
                }
            }
        }
    }

    private fun loadTrending() {
        viewModelScope.launch {
            // Kept in a field because the combine rebuild reads it; if the state is still Loading
            // here, the trending shelves appear only on the next rebuild.
            trending = TrendingService.getTrending(creds.serviceId)
            // Merge the trending shelves into whatever the current Ready state is.
            val cur = _state.value as? HomeUiState.Ready ?: return@launch
            // Recomputed from the current live catalog, with the same filter the combine rebuild
            // applies.
            val adultStreams = adultLiveStreamIds()
            _state.value = cur.copy(
                // Drop trending entries that point at a hidden (adult) live channel.
                trendingLive = trending?.live.orEmpty().filterNot { it.itemId in adultStreams },
                trendingMovies = trending?.movies.orEmpty(),
                trendingSeries = trending?.series.orEmpty(),
            )
        }
    }

    /** Stream ids (as strings) of live channels in adult categories of the current catalog. */
    private fun adultLiveStreamIds(): Set<String> {
        val liveData = ContentRepository.live.value
        val adultCats = liveData?.let { ParentalStore.adultCategoryIds(it.categories) }.orEmpty()
        return liveData?.streams.orEmpty()
            .filter { it.categoryId in adultCats }.map { it.streamId.toString() }.toSet()
    }
}
