/*
 * Suspends while passing a live stream's details to TrendingService.report, tagged with the fixed
 * category "live"; callers need a coroutine.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamLiveStream

// Report the selected channel to the trending service
internal suspend fun reportFullScreenOpen(creds: XtreamCredentials, stream: XtreamLiveStream) {
    // The numeric stream id is sent as text, while the name and icon pass through unchanged.
    TrendingService.report(
        creds.serviceId,
        "live",
        stream.streamId.toString(),
        stream.name,
        stream.streamIcon
    )
}
