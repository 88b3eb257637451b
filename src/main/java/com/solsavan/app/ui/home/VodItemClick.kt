package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodStream

/**
 * Acción del póster de una película: la reproduce con su URL de VOD.
 */
internal class VodItemClick(
    private val onPlayVod: (String, String, String?, String) -> Unit,
    private val creds: XtreamCredentials,
    private val m: XtreamVodStream
) : () -> Unit {

    /**
     * Passes the URL built from streamId and containerExtension, then the name, the icon and the
     * fixed kind "movie".
     */
    override fun invoke() {
        onPlayVod(
            creds.vodStreamUrl(
                m.streamId,
                m.containerExtension
            ),
            m.name,
            m.streamIcon,
            "movie"
        )
    }
}
