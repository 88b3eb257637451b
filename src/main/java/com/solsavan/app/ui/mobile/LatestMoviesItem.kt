/*
 * Shows the recent movies as a titled carousel of poster cards that scrolls sideways. Tapping a
 * poster builds a VOD stream URL from the credentials and passes it, with the name and poster, to
 * onPlayMovie. The class keeps its inputs from construction and draws them each time it is invoked
 * as a composable.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodStream
import com.solsavan.app.ui.theme.AppStrings

/**
 * Latest movies carousel, used as a composable operator.
 */
internal class LatestMoviesItem(
    private val strings: AppStrings,
    private val latestMovies: List<XtreamVodStream>,
    private val onPlayMovie: (url: String, title: String, posterUrl: String?) -> Unit,
    private val creds: XtreamCredentials,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CarouselSection(strings.homeRecentMovies) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Stream ids are the item keys, so they must be unique within latestMovies. A
                // blank container extension falls back to "mp4" when the stream URL is built.
                items(latestMovies, key = { it.streamId }) { m ->
                    PosterCard(m.name, m.streamIcon, { onPlayMovie(creds.vodStreamUrl(m.streamId, m.containerExtension.ifBlank { "mp4" }), m.name, m.streamIcon) })
                }
            }
        }
    }
}
