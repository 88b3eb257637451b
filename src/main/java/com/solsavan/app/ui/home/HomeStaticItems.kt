package com.solsavan.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.R
import com.solsavan.app.ui.theme.TextSecondary

/**
 * Holds fixed lazy-list item bodies as lambda values with LazyItemScope as receiver, so each one
 * is the same instance at every use; the logo one loads the launcher foreground mipmap through
 * Coil's AsyncImage at 48dp height.
 */
object HomeStaticItems {
    // Header item: app logo
    internal val logoHeader: @Composable LazyItemScope.() -> Unit = {
        val ctx = LocalContext.current
        AsyncImage(
            model = ImageRequest.Builder(ctx).data(R.mipmap.ic_launcher_foreground).build(),
            contentDescription = "TopPlayer",
            modifier = Modifier.padding(start = 12.dp, top = 10.dp, bottom = 2.dp).height(48.dp)
        )
    }

    /**
     * Shows a fixed Spanish literal, not a string resource, at 12sp in TextSecondary.
     */
    internal val favoritesHint: @Composable LazyItemScope.() -> Unit = {
        Text("Marca canales como favoritos manteniendo pulsado en TV", color = TextSecondary, fontSize = 12.sp)
    }

    /**
     * Adds 32dp of empty height so the list ends with room below its last item.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
}
