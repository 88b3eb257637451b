/*
 * Draws the category entry whose selection id is null, reusing CategoryItem and the shared
 * navigation callbacks, with the focus requester that other code uses to reach it.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

internal class AllCategoryItemContent(
    private val selectedId: String?,
    private val firstCategoryFR: FocusRequester,
    private val onNavigateLeft: () -> Unit,
    private val onNavigateRight: () -> Unit,
    private val onSelect: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CategoryItem(
            name = "Todos",
            selected = selectedId == null,
            focusRequester = firstCategoryFR,
            onNavigateLeft = onNavigateLeft,
            onNavigateRight = onNavigateRight
        ) {
            // Reports null as the chosen id, which is the same value that makes this entry
            // selected.
            onSelect(null)
        }
    }
}
