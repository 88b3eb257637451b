package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

/** Selects the clicked movie in the view model. */
internal class SelectMovieAction(
    private val vm: MoviesViewModel,
) : (XtreamVodStream) -> Unit {
    /**
     * Holds only vm; the movie arrives per call, so one instance fits any movie.
     */
    override fun invoke(movie: XtreamVodStream) {
        vm.selectMovie(movie)
    }
}
