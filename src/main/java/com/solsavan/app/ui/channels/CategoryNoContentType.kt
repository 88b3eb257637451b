/*
 * Content-type function that returns null for every category, so all category rows share one type.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamCategory

internal object CategoryNoContentType : (XtreamCategory) -> Any? {
    override fun invoke(category: XtreamCategory): Any? = null
}
