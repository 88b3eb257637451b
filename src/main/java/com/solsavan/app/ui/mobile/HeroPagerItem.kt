/*
 * Shows AutoHeroPager as the body of a lazy-list item and sends each played hero item either to
 * movie playback or to opening a series, depending on its type string.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials

private class HeroPagerItem(
    private val heroItems: List<HeroItem>,
    private val vod: State<ContentRepository.VodData?>,
    private val onPlayMovie: (url: String, name: String, poster: String?) -> Unit,
    private val creds: XtreamCredentials,
    private val onOpenSeries: (seriesId: Int) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        AutoHeroPager(
            items = heroItems,
            onPlay = { item ->
                if (item.type == "movie") {
                    // Movie ids are looked up only in the latest VOD list, so if that data is
                    // still null or the id is not in it, the tap does nothing.
                    val stream = vod.value?.latest?.firstOrNull { it.streamId == item.id }
                    if (stream != null) {
                        // A blank container extension becomes "mp4" when the URL is built.
                        onPlayMovie(
                            creds.vodStreamUrl(stream.streamId, stream.containerExtension.ifBlank { "mp4" }),
                            stream.name,
                            stream.streamIcon
                        )
                    }
                } else {
                    // Any type other than "movie" counts as a series id.
                    onOpenSeries(item.id)
                }
            }
        )
    }
}
