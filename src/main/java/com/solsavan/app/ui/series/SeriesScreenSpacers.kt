package com.solsavan.app.ui.series

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared spacer items used at the end of the series screen lists.
object SeriesScreenSpacers {
    /**
     * Held once in the object, so every list reuses this same lambda instance.
     */
    internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(32.dp))
    }

    /**
     * Same as listBottomSpacer, but with a 24dp gap.
     */
    internal val detailBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(24.dp))
    }
}
