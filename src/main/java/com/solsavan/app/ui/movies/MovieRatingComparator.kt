/*
 * Orders movies by rating from highest to lowest by swapping the arguments to compareValues:
 * ratings 7.5 and 8.1 yield a positive result, so 8.1 comes first.
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

class MovieRatingComparator : Comparator<XtreamVodStream> {
    override fun compare(
            a: XtreamVodStream,
            b: XtreamVodStream,
    ): Int = compareValues(b.rating, a.rating)
}
