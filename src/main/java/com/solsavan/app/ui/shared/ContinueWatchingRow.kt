/*
 * Draws a horizontal row of resume cards under a heading, each card a cropped poster with a bar
 * for the watched share and a one-line title. The caller owns the list and both actions. The row
 * keeps only a focus flag per card and one focus requester bound to the first card, which a
 * delayed effect focuses on request. Cards are keyed by each item's key, so removing one leaves
 * the state of the remaining cards in place.
 */
package com.solsavan.app.ui.shared

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import kotlinx.coroutines.delay

/**
 * "Continue watching" row shared by home, movies and series: a click plays the entry, a long
 * press removes it. Nothing is drawn for an empty list.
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
    // Returning before any remember means an empty list composes no heading, requester or effect
    // at all.
    if (items.isEmpty()) return
    val firstFR = remember { FocusRequester() }
    // The first card takes focus once laid out; a missing requester is ignored.
    LaunchedEffect(requestInitialFocus) {
        // The effect is keyed on the flag alone, so a new items list does not pull focus back to
        // the first card; only a change of requestInitialFocus runs it again.
        if (requestInitialFocus) { delay(100); runCatching { firstFR.requestFocus() } }
    }
    Column(modifier.padding(vertical = 8.dp)) {
        Text(LocalStrings.current.homeContinueWatching, color = Color.White, fontSize = 18.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 24.dp, bottom = 8.dp))
        // The 24 dp content padding lines the first card up with the heading's start padding,
        // while cards can still scroll through that margin.
        LazyRow(contentPadding = PaddingValues(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keys come from item.key, and LazyRow throws on a duplicate key, so each entry must
            // carry a distinct one.
            itemsIndexed(items, key = { _, it -> it.key }) { index, item ->
                var focused by remember { mutableStateOf(false) }
                // Only the card at index 0 carries firstFR. The ring is drawn after clip so it
                // follows the 10 dp corners, and it is zero wide and transparent until the card is
                // focused.
                Column(
                    Modifier.width(200.dp)
                        .then(if (index == 0) Modifier.focusRequester(firstFR) else Modifier)
                        .onFocusChanged { focused = it.isFocused }
                        .clip(RoundedCornerShape(10.dp))
                        .border(if (focused) 3.dp else 0.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
                        .combinedClickable(onClick = { onPlay(item) }, onLongClick = { onRemove(item) })
                ) {
                    // The 112 dp poster box stacks the cropped image under a 4 dp bar whose width
                    // is the progress fraction of the box, so 0.5 fills 100 dp of the 200 dp card.
                    Box(Modifier.fillMaxWidth().height(112.dp).background(BgCard)) {
                        AsyncImage(model = item.poster, contentDescription = item.title,
                            contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                        // Watched share of the title as a bar along the bottom edge.
                        Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(item.progress).height(4.dp).background(Accent))
                    }
                    Spacer(Modifier.height(4.dp))
                    // The title turns white with focus and is cut to one line with an ellipsis at
                    // the card's width.
                    Text(item.title, color = if (focused) Color.White else TextSecondary, fontSize = 12.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp))
                }
            }
        }
    }
}
