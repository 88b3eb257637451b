/*
 * Reports a played series to the trending service under the credentials' service id, typed
 * "series", with its id as text, name and cover.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamSeries

// Reports the played series to the trending service
internal suspend fun reportPlayedSeries(creds: XtreamCredentials, series: XtreamSeries) {
    TrendingService.report(
        creds.serviceId, "series", series.seriesId.toString(),
        series.name, series.cover
    )
}
