/*
 * Draws one category row of a lazy list by index, marking it selected when its id equals
 * selectedId and sending that id to onSelect on click.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solsavan.app.data.xtream.XtreamCategory

internal class CategoryListItemContent(
    private val items: List<XtreamCategory>,
    private val selectedId: String?,
    private val onNavigateLeft: () -> Unit,
    private val onNavigateRight: () -> Unit,
    private val onSelect: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be a valid position in items, because an out-of-range index throws here.
        val category = items[index]
        CategoryItem(
            name = category.name,
            selected = selectedId == category.id,
            focusRequester = null,
            onNavigateLeft = onNavigateLeft,
            onNavigateRight = onNavigateRight,
            onClick = remember(onSelect, category) { CategorySelectAction(onSelect, category) }
        )
    }
}
