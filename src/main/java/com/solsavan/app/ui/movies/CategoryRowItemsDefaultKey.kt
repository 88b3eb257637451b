/*
 * Gives every movie a null key, whatever the item.
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

class CategoryRowItemsDefaultKey : (XtreamVodStream) -> Any? {
    override fun invoke(item: XtreamVodStream): Any? = null
}
