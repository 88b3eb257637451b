/*
 * Card composables for the home rows, all built on HomeCard, which owns each card's focus state
 * and hands it to the card's content so the title colour and the white border change together. A
 * card whose initial-focus flag is true asks for focus a short moment after it is composed.
 * Channel cards fall back to the name's initials when there is no logo. EPG subtitles are looked
 * up in a map keyed by stream id. HomeSeriesCard decides the highlight from the device type, the
 * first row, the index and whether the user has pressed a key yet.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamLiveStream
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Focusable, clickable card frame of the home rows with a white border while focused. With
 * [initialFocus] the card asks for focus once it is laid out.
 */
@Composable
private fun HomeCard(width: Dp, initialFocus: Boolean, onClick: () -> Unit, content: @Composable ColumnScope.(Boolean) -> Unit) {
    // Each card has its own focus flag. onFocusChanged keeps it current, and it is passed to
    // content so the title can follow focus.
    var focused by remember { mutableStateOf(false) }
    val fr = remember { FocusRequester() }
    // The effect is keyed on initialFocus, so it runs again when the flag flips. A flip to false
    // does nothing; it does not take focus away. The 100ms delay gives the focus node time to
    // attach, and runCatching swallows any exception from requestFocus.
    LaunchedEffect(initialFocus) {
        if (initialFocus) { delay(100); runCatching { fr.requestFocus() } }
    }
    // The requester is attached before onFocusChanged, and both come before clickable, so this
    // Column is the focus target. Clipping before the border and click ripple keeps both inside
    // the 10dp rounded corners. When the card is unfocused, the border is 0dp wide and
    // transparent.
    Column(
        Modifier.width(width)
            .focusRequester(fr)
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(10.dp))
            .border(if (focused) 3.dp else 0.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
    ) { content(focused) }
}

/** Channel logo on a card background; without a logo, the name's first two letters. */
@Composable
private fun ChannelLogo(name: String, logoUrl: String?, modifier: Modifier) {
    Box(modifier.background(BgCard), contentAlignment = Alignment.Center) {
        // A null, empty or blank URL all fall back to the text initials.
        if (!logoUrl.isNullOrBlank()) {
            AsyncImage(model = logoUrl, contentDescription = name, contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().padding(10.dp))
        } else {
            // For "sports" this shows "SP". A one-letter name shows one letter, and an empty name
            // shows empty text.
            Text(name.take(2).uppercase(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun CardTitle(text: String, focused: Boolean, sub: String? = null) {
    Text(text, color = if (focused) Color.White else TextSecondary, fontSize = 12.sp, maxLines = 1,
        overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp))
    // The accent subtitle line is left out entirely when there is no EPG text, so the card is one
    // line shorter.
    if (!sub.isNullOrBlank()) {
        Text(sub, color = Accent, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 4.dp))
    }
}

/** Channel tile of the favourites row when shown without EPG. */
@Composable
fun ChannelCard(title: String, logoUrl: String?, isHighlighted: Boolean, onClick: () -> Unit) {
    // This card is 140dp wide, while the EPG cards are 160dp wide to leave room for the programme
    // line.
    HomeCard(140.dp, isHighlighted, onClick) { focused ->
        ChannelLogo(title, logoUrl, Modifier.fillMaxWidth().height(90.dp))
        CardTitle(title, focused)
    }
}

/** Favourite channel tile with the programme on now. */
@Composable
fun ChannelFavCard(ch: XtreamLiveStream, epgNow: Map<Int, String>, onClick: () -> Unit, requestInitialFocus: Boolean) {
    HomeCard(160.dp, requestInitialFocus, onClick) { focused ->
        ChannelLogo(ch.name, ch.streamIcon, Modifier.fillMaxWidth().height(90.dp))
        // When the stream id has no entry in epgNow, the lookup gives null and no subtitle is
        // drawn.
        CardTitle(ch.name, focused, epgNow[ch.streamId])
    }
}

/** Trending channel tile; the programme on now is looked up by the item's numeric id. */
@Composable
fun TrendingChannelCard(item: TrendingService.TrendItem, epgNow: Map<Int, String>, onClick: () -> Unit, requestInitialFocus: Boolean) {
    HomeCard(160.dp, requestInitialFocus, onClick) { focused ->
        ChannelLogo(item.name, item.image, Modifier.fillMaxWidth().height(90.dp))
        // itemId is a string. "42" looks up epgNow[42], while a non-numeric id such as "abc" gives
        // null and so no programme line.
        CardTitle(item.name, focused, item.itemId.toIntOrNull()?.let { epgNow[it] })
    }
}

/** Movie or series poster with its rating. */
@Composable
fun PosterCard(title: String, imageUrl: String?, rating: Float, onClick: () -> Unit, isHighlighted: Boolean) {
    HomeCard(120.dp, isHighlighted, onClick) { focused ->
        Box(Modifier.fillMaxWidth().height(170.dp).background(BgCard)) {
            AsyncImage(model = imageUrl, contentDescription = title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // A rating of zero or below hides the badge. %.1f rounds to one decimal (7.46 becomes
            // "★ 7.5"), and it uses the default locale's decimal separator.
            if (rating > 0f) {
                Text("★ %.1f".format(rating), color = Color.White, fontSize = 10.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).background(Color(0xAA000000)).padding(horizontal = 4.dp))
            }
        }
        CardTitle(title, focused)
    }
}

/** Top 10 poster with its rank drawn over the corner. */
@Composable
fun RankPosterCard(rank: Int, title: String, posterUrl: String?, onClick: () -> Unit, requestInitialFocus: Boolean = false, modifier: Modifier = Modifier) {
    // The rank Text is declared after the card, so the Box draws it on top at the top-left corner.
    Box(modifier) {
        HomeCard(120.dp, requestInitialFocus, onClick) { focused ->
            AsyncImage(model = posterUrl, contentDescription = title, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(170.dp).background(BgCard))
            CardTitle(title, focused)
        }
        Text("$rank", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.background(Accent, RoundedCornerShape(bottomEnd = 10.dp)).padding(horizontal = 8.dp))
    }
}

/**
 * Poster of the latest-series row. On TV the first one is highlighted while "latestSeries" is the
 * first row and the user has not interacted yet.
 */
@Composable
fun LazyItemScope.HomeSeriesCard(
    series: XtreamSeries,
    index: Int,
    isTv: Boolean,
    firstRow: String,
    onOpenSeries: (Int) -> Unit,
    userInteracted: MutableState<Boolean>,
) {
    // The click object is remembered per onOpenSeries and series pair. It is reused across
    // recompositions and rebuilt only when either value changes.
    val onClick = remember(onOpenSeries, series) { SeriesItemClick(onOpenSeries, series) }
    // All four conditions must hold. Once userInteracted turns true, the flag drops to false and
    // stays false.
    PosterCard(
        title = series.name,
        imageUrl = series.cover,
        rating = series.rating,
        onClick = onClick,
        isHighlighted = isTv && firstRow == "latestSeries" && index == 0 && !userInteracted.value
    )
}
