package com.solsavan.app.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One shared instance per lambda is reused on every composition instead of being rebuilt.
 */
internal object ComposableSingletonsSearchScreen {
    @JvmField
    val lambda1: @Composable () -> Unit = @Composable {
        // A null description marks the icon as decorative for accessibility services.
        Icon(Icons.Filled.Search, contentDescription = null, tint = Color(0xFF8B95A0))
    }

    @JvmField
    val lambda2: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(40.dp))
    }
}
