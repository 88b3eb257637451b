/*
 * Click callback bound to one category that passes that category's id to onSelect when invoked.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamCategory

internal class CategorySelectAction(
    private val onSelect: (String?) -> Unit,
    private val category: XtreamCategory
) : () -> Unit {
    override fun invoke() {
        onSelect(category.id)
    }
}
