package com.solsavan.app.ui.movies

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solsavan.app.data.xtream.XtreamVodStream

/**
 * Grid cell for the movie at [index]: a [MovieCard] whose click action is
 * remembered per view model and movie.
 */
@Composable
internal fun MovieGridItem(
    items: List<Any?>,
    vm: MoviesViewModel,
    index: Int,
) {
    // The cast throws ClassCastException if this slot holds anything but an XtreamVodStream.
    val stream = items[index] as XtreamVodStream
    // Keyed on vm and stream, so a new action is built only when either changes.
    val onClick = remember(vm, stream) { SelectMovieAction(vm, stream) }
    MovieCard(
        movie = stream,
        onClick = onClick,
        progress = null,
    )
}
