/*
 * Builds the mobile home screen from the content flows of ContentRepository and the recent list of
 * RecentChannelsStore. MobileHomeScreen starts a preload, then shows a spinner or a retryable
 * error while the vod, series and live flows are all null. Once any of them has data, it shows a
 * lazy list: an auto-advancing hero pager, a recently watched row, a latest movies row and a
 * latest series row. Taps leave through the three callbacks. A channel passes its id and name. A
 * movie passes the string from creds.vodStreamUrl plus its name and image. A series passes only
 * its id. AutoHeroPager, CarouselSection, ChannelCard and PosterCard are the building blocks the
 * list puts together.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * The caller owns navigation and playback: this composable only reads shared repository state and
 * reports taps through onPlayChannel, onPlayMovie and onOpenSeries.
 */
@Composable
fun MobileHomeScreen(
    creds: XtreamCredentials,
    onPlayChannel: (Int, String) -> Unit,
    onPlayMovie: (String, String, String?) -> Unit,
    onOpenSeries: (Int) -> Unit
) {
    val strings = LocalStrings.current
    val ctx = LocalContext.current
    // collectAsState recomposes the screen each time one of these flows emits, so sections appear
    // as the preload fills them in.
    val liveData by ContentRepository.live.collectAsState()
    val vodData by ContentRepository.vod.collectAsState()
    val seriesData by ContentRepository.series.collectAsState()
    val recent by RecentChannelsStore.channels.collectAsState()

    // Runs when the screen enters composition and again on each retry. A preload that leaves all
    // three flows null shows the connection error with its retry instead of the spinner.
    var attempt by remember { mutableIntStateOf(0) }
    var preloadEnded by remember { mutableStateOf(false) }
    // The effect is keyed on attempt, so incrementing attempt cancels any running launch and
    // starts a new one.
    LaunchedEffect(attempt) {
        // When the repository reports it is already loaded, the preload is skipped and
        // preloadEnded stays false. That does no harm here, because the early-return branch only
        // shows while every flow is null.
        if (!ContentRepository.loaded) {
            // runCatching swallows any exception from preload, so a failing preload still reaches
            // the next line and flips the screen to the error state.
            runCatching { ContentRepository.preload(ctx, creds) }
            preloadEnded = true
        }
    }

    // While all three flows are still null, the spinner shows, or the error once the preload has
    // ended. Once any one has data, the list renders, and the sections that have nothing are skipped.
    if (liveData == null && vodData == null && seriesData == null) {
        Box(Modifier.fillMaxSize().background(BgBase), contentAlignment = Alignment.Center) {
            if (!preloadEnded) CircularProgressIndicator(color = Accent, strokeWidth = 3.dp)
            else Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(strings.connectionError, color = TextSecondary)
                // preloadEnded is reset before attempt++, so the spinner comes back at once while
                // the relaunched effect runs.
                Text(strings.retry, color = Color.White, modifier = Modifier.padding(12.dp).clickable { preloadEnded = false; attempt++ })
            }
        }
        // The early return keeps the list below from composing until at least one content flow has
        // data.
        return
    }

    // Up to 8 movies that have an icon come first, then up to 8 series that have a cover, so the
    // pager holds at most 16 pages. With 10 iconed movies and 3 covered series, it gets 8 movie
    // pages followed by 3 series pages. The list is rebuilt only when vodData or seriesData
    // changes.
    val heroItems = remember(vodData, seriesData) {
        buildList {
            vodData?.latest?.filter { !it.streamIcon.isNullOrBlank() }?.take(8)?.forEach {
                // The id holds streamId for movies and seriesId for series. The type string
                // decides later which callback receives it.
                add(HeroItem(it.name, it.streamIcon, "movie", it.streamId, it.containerExtension))
            }
            seriesData?.latest?.filter { !it.cover.isNullOrBlank() }?.take(8)?.forEach {
                // Series get an empty extension, which is never read because series taps go to
                // onOpenSeries.
                add(HeroItem(it.name, it.cover, "series", it.seriesId, ""))
            }
        }
    }

    // Each carousel shows at most the first 30 entries. A null flow gives an empty list, which
    // hides that section.
    val latestMovies = vodData?.latest?.take(30) ?: emptyList()
    val latestSeries = seriesData?.latest?.take(30) ?: emptyList()

    LazyColumn(modifier = Modifier.fillMaxSize().background(BgBase)) {

        // A blank container extension falls back to "mp4".
        if (heroItems.isNotEmpty()) item { AutoHeroPager(heroItems) { item ->
            if (item.type == "series") onOpenSeries(item.id)
            else {
                // The hero path builds its argument the same way the movie row does, so both entry
                // points pass the same string for the same movie.
                onPlayMovie(creds.vodStreamUrl(item.id, item.ext.ifBlank { "mp4" }), item.name, item.imageUrl)
            }
        }
        }

        if (recent.isNotEmpty()) item { CarouselSection(strings.homeRecentlyWatched) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
                // Lazy list keys must be unique inside a row: two recent entries with the same
                // streamId would make Compose throw.
                items(recent, key = { it.streamId }) { ch ->
                    ChannelCard(ch) { onPlayChannel(ch.streamId, ch.name) }
                }
            }
        }}

        if (latestMovies.isNotEmpty()) item { CarouselSection(strings.homeLatestMovies) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
                // The movie row is keyed by streamId and the series row by seriesId, so the same
                // uniqueness rule applies to each list.
                items(latestMovies, key = { it.streamId }) { movie ->
                    PosterCard(movie.name, movie.streamIcon) { onPlayMovie(creds.vodStreamUrl(movie.streamId, movie.containerExtension.ifBlank { "mp4" }), movie.name, movie.streamIcon) }
                }
            }
        }}

        if (latestSeries.isNotEmpty()) item { CarouselSection(strings.homeLatestSeries) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
                items(latestSeries, key = { it.seriesId }) { series ->
                    PosterCard(series.name, series.cover) { onOpenSeries(series.seriesId) }
                }
            }
        }}

        // Leaves 80dp of empty scroll room after the last section.
        item { Spacer(Modifier.height(80.dp)) }
    }
}

@Composable
internal fun AutoHeroPager(items: List<HeroItem>, onPlay: (HeroItem) -> Unit) {
    // The pageCount lambda reads items.size on each access, so the pager tracks the list it was
    // given on this composition.
    val pagerState = rememberPagerState(pageCount = { items.size })
    val strings = LocalStrings.current

    // Advance to the next page every 4 seconds, wrapping around at the end
    LaunchedEffect(pagerState.pageCount) {
        // The loop ends only when the effect is cancelled, that is when pageCount changes or the
        // pager leaves composition.
        while (true) {
            delay(4000)
            // With zero or one page nothing scrolls, but the loop keeps waiting in case the count
            // grows.
            if (pagerState.pageCount > 1) {
                // The modulo wraps the last page back to the first. With 5 pages and currentPage
                // 4, next = (4 + 1) % 5 = 0.
                val next = (pagerState.currentPage + 1) % pagerState.pageCount
                pagerState.animateScrollToPage(next)
            }
        }
    }

    Box(Modifier.fillMaxWidth().height(280.dp)) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val item = items[page]
            Box(Modifier.fillMaxSize()) {
                AsyncImage(model = item.imageUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                // Fades from transparent to BgBase at the bottom. The title and button stay
                // readable, and the image blends into the list below.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0f to Color.Transparent, 0.5f to Color(0x55000000), 1f to BgBase)))
                // Title and button sit bottom-left over the darkest part of the gradient. A title
                // longer than two lines is cut with an ellipsis.
                Column(Modifier.align(Alignment.BottomStart).padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(item.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Row(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Accent).clickable { onPlay(item) }.padding(horizontal = 18.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Icon(Icons.Filled.PlayArrow, null, modifier = Modifier.size(18.dp), tint = Color.White)
                        Text(strings.homeWatchNow, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // Drawn after the pager in the same Box, so the dots lie on top of the images. There is
        // one dot per item.
        Row(modifier = Modifier.align(Alignment.TopCenter).padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            for (i in items.indices) {
                val active = i == pagerState.currentPage
                // The current page shows a full-white 8dp dot; every other page shows a 5dp dot at
                // 40% alpha.
                Box(modifier = Modifier.size(if (active) 8.dp else 5.dp).clip(CircleShape).background(if (active) Color.White else Color.White.copy(alpha = 0.4f)))
            }
        }
    }
}

/**
 * Gives every home row the same bold 16sp title and vertical spacing above the caller's content.
 */
@Composable
internal fun CarouselSection(title: String, content: @Composable () -> Unit) {
    Column(Modifier.padding(vertical = 10.dp)) {
        Text(title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * A fixed 80dp-wide tile that shows the channel icon or an initials fallback, with the name
 * underneath.
 */
@Composable
internal fun ChannelCard(channel: RecentChannelsStore.RecentChannel, onClick: () -> Unit) {
    Column(modifier = Modifier.width(80.dp).clickable { onClick() }, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(12.dp)).background(BgCard),
            contentAlignment = Alignment.Center
        ) {
            // A null or blank icon uses the text fallback instead of requesting an image.
            if (!channel.icon.isNullOrBlank()) {
                AsyncImage(model = channel.icon, contentDescription = channel.name, modifier = Modifier.fillMaxSize().padding(8.dp), contentScale = ContentScale.Fit)
            } else {
                // The fallback shows the first two characters in upper case: "news" becomes "NE".
                // A one-letter name shows just that letter.
                Text(channel.name.take(2).uppercase(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(4.dp))
        // The label is held to one line at the tile width, so long names end in an ellipsis
        // instead of widening the row.
        Text(channel.name, maxLines = 1, overflow = TextOverflow.Ellipsis, color = TextSecondary, fontSize = 10.sp, modifier = Modifier.width(80.dp))
    }
}

/**
 * A fixed 110dp-wide poster tile. The BgCard background fills the 110x155dp rounded frame behind
 * the cropped image.
 */
@Composable
internal fun PosterCard(title: String, imageUrl: String?, onClick: () -> Unit) {
    Column(modifier = Modifier.width(110.dp).clickable { onClick() }) {
        AsyncImage(
            model = imageUrl, contentDescription = title,
            modifier = Modifier.width(110.dp).height(155.dp).clip(RoundedCornerShape(10.dp)).background(BgCard),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(4.dp))
        Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, color = TextSecondary, fontSize = 10.sp, modifier = Modifier.width(110.dp))
    }
}
