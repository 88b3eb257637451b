/*
 * Binds a view model and one movie into a no-argument callback that calls selectMovie with that
 * movie.
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

internal class SelectMovieAction(
    private val vm: MoviesViewModel,
    private val movie: XtreamVodStream,
) : () -> Unit {
    override fun invoke() = vm.selectMovie(movie)
}
