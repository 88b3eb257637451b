package com.solsavan.app.ui.shared

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary

/**
 * "Continue watching" row shared by home, movies and series: one card per saved position, with
 * its progress. A click plays the entry; a long press (or the menu key) removes it. Nothing is
 * drawn for an empty list. [requestInitialFocus] puts the focus on the first card.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContinueWatchingRow(
    items: List<VodProgressStore.WatchItem>,
    onPlay: (VodProgressStore.WatchItem) -> Unit,
    onRemove: (VodProgressStore.WatchItem) -> Unit,
    modifier: Modifier = Modifier,
    requestInitialFocus: Boolean = false,
) {
    if (items.isEmpty()) return
    val firstFR = remember { FocusRequester() }
    if (requestInitialFocus) {
        LaunchedEffect(Unit) { runCatching { firstFR.requestFocus() } }
    }
    Column(modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            LocalStrings.current.homeContinueWatching, color = Color.White, fontSize = 18.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp)
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            itemsIndexed(items, key = { _, item -> item.key }) { index, item ->
                var focused by remember { mutableStateOf(false) }
                Column(
                    Modifier
                        .width(220.dp)
                        .let { if (index == 0) it.focusRequester(firstFR) else it }
                        .onFocusChanged { focused = it.isFocused }
                        .onKeyEvent {
                            if (it.type == KeyEventType.KeyDown && it.key == Key.Menu) { onRemove(item); true } else false
                        }
                        .clip(RoundedCornerShape(10.dp))
                        .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
                        .combinedClickable(onClick = { onPlay(item) }, onLongClick = { onRemove(item) })
                ) {
                    Box(Modifier.fillMaxWidth().height(124.dp).background(BgCard)) {
                        AsyncImage(
                            model = item.poster, contentDescription = item.title,
                            modifier = Modifier.fillMaxWidth().height(124.dp), contentScale = ContentScale.Crop
                        )
                        LinearProgressIndicator(
                            progress = { item.progress },
                            modifier = Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter),
                            color = Accent,
                            trackColor = Color.White.copy(0.25f),
                        )
                    }
                    Text(
                        item.title, color = if (focused) Color.White else TextSecondary, fontSize = 13.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp)
                    )
                }
            }
        }
    }
}
