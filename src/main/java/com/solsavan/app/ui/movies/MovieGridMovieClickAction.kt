/*
 * Wraps a per-movie grid click handler and one movie into a no-argument callback that passes that
 * movie.
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

internal class MovieGridMovieClickAction(
    private val onClick: (XtreamVodStream) -> Unit,
    private val movie: XtreamVodStream,
) : () -> Unit {
    override fun invoke() = onClick(movie)
}
