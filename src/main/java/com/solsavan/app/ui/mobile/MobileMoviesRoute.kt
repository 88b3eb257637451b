package com.solsavan.app.ui.mobile

import androidx.compose.runtime.Composable
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.movies.MoviesScreen

/**
 * Movies tab: the TV app's MoviesScreen; a movie plays through [onPlayMovie]. The bottom tabs do
 * the navigation, so the screen's own menu leads nowhere here.
 */
@Composable
fun MobileMoviesRoute(
    onPlayMovie: (String, String, String?) -> Unit,
    @Suppress("UNUSED_PARAMETER") onOpenSeries: (Int) -> Unit,
    creds: XtreamCredentials,
) {
    MoviesScreen(
        credentials = creds,
        onNavigate = {},
        onOpenVodPlayer = { url, title, poster, _ -> onPlayMovie(url, title, poster) },
    )
}
