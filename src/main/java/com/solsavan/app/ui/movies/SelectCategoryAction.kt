package com.solsavan.app.ui.movies

import androidx.compose.runtime.MutableState
import com.solsavan.app.data.xtream.XtreamVodCategory

/** Opens [category] in the grid by writing it into [gridCategoryState]. */
internal class SelectCategoryAction(
    private val category: XtreamVodCategory,
    private val gridCategoryState: MutableState<XtreamVodCategory?>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state is the whole effect; composables reading gridCategoryState pick up the
        // category.
        gridCategoryState.value = category
    }
}
