/*
 * Emits a fixed 32 dp vertical gap as a lazy list item; the class holds no state and takes no
 * arguments.
 */
package com.solsavan.app.ui.movies

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MoviesScreenSpacer {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(32.dp))
    }
}
