/*
 * Click action that stores its category into shared state when invoked, opening that category's
 * grid.
 */
package com.solsavan.app.ui.series

import androidx.compose.runtime.MutableState

import com.solsavan.app.data.xtream.XtreamVodCategory

// Opens the grid for the given category
internal class SetGridCategoryAction(
    private val category: XtreamVodCategory,
    private val gridCategoryState: MutableState<XtreamVodCategory?>
) : () -> Unit {
    override fun invoke() {
        // Replaces any previous value, so the last action invoked wins.
        gridCategoryState.value = category
    }
}
