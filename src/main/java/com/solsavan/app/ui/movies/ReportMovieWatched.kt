package com.solsavan.app.ui.movies

import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodStream

/**
 * Reports a played movie to [TrendingService] as kind `"movie"`, with the
 * catalogue logo (streamIcon) as its image.
 */
internal suspend fun reportMovieWatched(credentials: XtreamCredentials, movie: XtreamVodStream) {
    // The movie is identified by streamId as text under kind "movie", so repeat plays report the
    // same id.
    TrendingService.report(
        credentials.serviceId,
        "movie",
        movie.streamId.toString(),
        movie.name,
        movie.streamIcon,
    )
}
