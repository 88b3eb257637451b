/*
 * Holds the search screen's fixed composable pieces, a search icon and a 40 dp bottom spacer for
 * lazy lists, as lambdas created once on an object.
 */
package com.solsavan.app.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solsavan.app.ui.theme.TextSecondary

internal object SearchScreenStaticContent {
    @JvmField
    val searchIcon: @Composable () -> Unit = @Composable {
        // The icon is decorative, so it has no content description.
        Icon(Icons.Filled.Search, contentDescription = null, tint = TextSecondary)
    }

    @JvmField
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(40.dp))
    }
}
