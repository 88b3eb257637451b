package com.solsavan.app.ui.mobile

import androidx.compose.runtime.Composable
import com.solsavan.app.data.xtream.XtreamCredentials

/** Home tab: the mobile home over the preloaded catalogue. */
@Composable
fun MobileHomeRoute(
    creds: XtreamCredentials,
    onPlayChannel: (Int, String) -> Unit,
    onPlayMovie: (String, String, String?) -> Unit,
    onOpenSeries: (Int) -> Unit,
) {
    MobileHomeScreen(creds, onPlayChannel, onPlayMovie, onOpenSeries)
}
