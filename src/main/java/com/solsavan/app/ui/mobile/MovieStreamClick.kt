/*
 * Click handler for one VOD stream that passes its built stream URL, name and icon to onPlayMovie.
 */
package com.solsavan.app.ui.mobile

import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodStream

private class MovieStreamClick(
    private val onPlayMovie: (url: String, name: String, poster: String?) -> Unit,
    private val creds: XtreamCredentials,
    private val m: XtreamVodStream
) : () -> Unit {
    override fun invoke() {
        // A blank extension falls back to "mp4".
        onPlayMovie(
            creds.vodStreamUrl(m.streamId, m.containerExtension.ifBlank { "mp4" }),
            m.name, m.streamIcon
        )
    }
}
