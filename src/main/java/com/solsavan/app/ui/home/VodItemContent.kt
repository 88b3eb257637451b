/*
 * Draws the movie poster at one index of the row. It picks the movie, decides whether to highlight
 * it, and remembers a VodItemClick. On tap, VodItemClick builds the URL with
 * creds.vodStreamUrl(streamId, containerExtension) and calls onPlayVod with that URL, the name,
 * the icon and "movie". PosterCard receives the name, streamIcon, rating, click action and
 * highlight flag.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodStream

/**
 * Póster de una película de la fila. En TV se resalta el primero
 * si esta fila es la primera y el usuario todavía no interactuó.
 */
internal class VodItemContent(
    private val items: List<XtreamVodStream>,
    private val isTv: Boolean,
    private val firstRow: String,
    private val onPlayVod: (String, String, String?, String) -> Unit,
    private val creds: XtreamCredentials,
    private val userInteracted: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val m = items[index]

        // For example, on TV with firstRow "latestMovies", poster 0 stays highlighted until
        // userInteracted.value becomes true. Reading the state here recomposes this poster when it
        // changes.
        val isHighlighted =
            isTv &&
                    firstRow == "latestMovies" &&
                    index == 0 &&
                    !userInteracted.value

        // A change to the callback, the credentials or the movie yields a new VodItemClick, so a
        // tap uses the current credentials when it builds the stream URL.
        val onClick =
            remember(
                onPlayVod,
                creds,
                m
            ) {
                VodItemClick(
                    onPlayVod = onPlayVod,
                    creds = creds,
                    m = m
                )
            }

        PosterCard(
            title = m.name,
            imageUrl = m.streamIcon,
            rating = m.rating,
            onClick = onClick,
            isHighlighted = isHighlighted
        )
    }
}
