/*
 * Draws one episode row per lazy-list index, showing saved watch progress and giving focus to the
 * target episode. Playing an episode rebuilds the shared VodPlaylist from every season, points it
 * at the chosen episode and only then calls onPlay, so the player reads a playlist that is already
 * set. The selected season and the progress list are read from Compose state, so rows recompose
 * when either changes.
 */
package com.solsavan.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamEpisode
import com.solsavan.app.data.xtream.XtreamSeries

internal class SeriesDetailPageItemContent(
    private val items: List<XtreamEpisode>,
    private val creds: XtreamCredentials,
    private val targetEpIndex: Int,
    private val series: XtreamSeries,
    private val firstEpFR: FocusRequester?,
    private val sortedSeasonNums: List<Int>,
    private val seasons: Map<Int, List<XtreamEpisode>>,
    private val selectedSeason: MutableIntState,
    private val onPlay: (String, String) -> Unit,
    private val progressList: State<List<VodProgressStore.WatchItem>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val episode = items[index]
        // The episode's stream URL also serves as its key in the progress store.
        val episodeKey = creds.seriesEpisodeUrl(episode.id, episode.containerExtension)
        // Scans the whole progress list for this URL; with no match the row shows 0 progress.
        val saved: VodProgressStore.WatchItem? = progressList.value.find { it.key == episodeKey }
        val progress: Float = saved?.progress ?: 0f
        // A negative targetEpIndex means there is no target, so the first row takes focus; for
        // example -1 focuses index 0, while 3 focuses only index 3.
        val isTarget = if (targetEpIndex >= 0) index == targetEpIndex else index == 0

        EpisodeRow(
            ep = episode,
            season = selectedSeason.intValue,
            seriesName = series.name,
            focusRequester = if (isTarget) firstEpFR else null,
            creds = creds,
            onPlay = { url, title ->
                val episodes = buildList {
                    // Flattens seasons in sortedSeasonNums order into season-episode pairs,
                    // skipping numbers with no entry; with season 1 holding three episodes, the
                    // second episode of season 2 lands at index 4, and an episode not found falls
                    // back to index 0.
                    sortedSeasonNums.forEach { seasonNumber ->
                        (seasons[seasonNumber] ?: emptyList()).forEach { epItem ->
                            add(seasonNumber to epItem)
                        }
                    }
                }
                val currentIndex = episodes.indexOfFirst { (seasonNum, epItem) ->
                    seasonNum == selectedSeason.intValue && epItem.id == episode.id
                }.coerceAtLeast(0)
                VodPlaylist.episodes = episodes.map { (seasonNum, epItem) ->
                    VodPlaylist.Ep(
                        url = creds.seriesEpisodeUrl(epItem.id, epItem.containerExtension),
                        name = "${series.name} - T${seasonNum}E${epItem.episodeNum} ${epItem.title}",
                        poster = epItem.movieImage?.takeIf { it.isNotBlank() } ?: series.cover,
                        series = series.name,
                        season = seasonNum,
                        episode = epItem.episodeNum,
                        epTitle = epItem.title,
                        releaseDate = epItem.releaseDate,
                    )
                }
                VodPlaylist.index = currentIndex
                VodPlaylist.seriesName = series.name
                VodPlaylist.seriesId = series.seriesId
                onPlay(url, title)
            },
            savedProgress = progress,
        )
    }
}
