/*
 * The TV home screen. It builds HomeViewModel from the credentials and collects its state together
 * with VodProgressStore's continue-watching items. It shows a spinner until the state is Ready,
 * then a LazyColumn that adds each shelf only when it has content; the favourites shelf always
 * adds something. firstRow is worked out once per composition in the same order the rows are
 * added, and it is passed to every row along with the shared userInteracted flag, so only the
 * first visible row's first card claims initial focus. A Left key that cannot move focus any
 * further opens the menu overlay. Back closes the menu.
 */
package com.solsavan.app.ui.home

import android.app.Application
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.shared.VodMainMenuOverlay
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.LocalStrings
import kotlinx.coroutines.delay

/**
 * TV home: HomeViewModel's shelves as rows, in the order trending, top 10 movies, top 10 series,
 * continue watching, favourite channels, latest movies, latest series. On TV the first card of
 * the first row takes focus until the user presses a key. Left at the edge opens the main menu.
 */
@Composable
fun HomeScreen(
    creds: XtreamCredentials,
    onPlayUrl: (String) -> Unit,
    onPlayVod: (String, String, String?, String) -> Unit,
    onOpenChannels: () -> Unit,
    onOpenLiveTile: (Int, String) -> Unit,
    onOpenSeries: (Int) -> Unit,
    onOpenContinueWatching: (Int, Int, Int) -> Unit,
) {
    val context = LocalContext.current
    val strings = LocalStrings.current
    // Without a key, viewModel returns the instance already held by the owner. The credentials are
    // captured only when the instance is first created.
    val vm = viewModel { HomeViewModel(context.applicationContext as Application, creds) }
    val state by vm.state.collectAsState()
    // This is kept as a State object rather than a delegated value because
    // ContinueWatchingRowContent is handed the State itself.
    val continueItemsState = VodProgressStore.items.collectAsState()
    // All rows share this flag. It is set by the first key press and is never reset while the
    // screen stays composed.
    val userInteracted = remember { mutableStateOf(false) }
    // Checked once for the lifetime of this composition. Leanback is the TV system feature.
    val isTv = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) }
    val focusManager = LocalFocusManager.current
    var menu by remember { mutableStateOf(false) }
    val menuFR = remember { FocusRequester() }
    // Keyed on menu, so the effect runs on each opening. The 80ms delay lets the overlay compose
    // before focus is requested, and runCatching swallows a failed request.
    LaunchedEffect(menu) {
        if (menu) { delay(80); runCatching { menuFR.requestFocus() } }
    }
    // Back is intercepted only while the menu is open. Otherwise it reaches the other back
    // handlers.
    BackHandler(menu) { menu = false }
    // Channels has its own entry; every other section is a route reached through onPlayUrl.
    val onNavigate: (String) -> Unit = { route ->
        menu = false
        when (route) {
            "home" -> Unit
            "channels" -> onOpenChannels()
            else -> onPlayUrl(route)
        }
    }

    // The preview handler sees every key before the children do and returns false, so even keys a
    // card consumes still count as interaction. onKeyEvent sees only keys that no child consumed.
    Box(
        Modifier.fillMaxSize().background(BgBase)
            .onPreviewKeyEvent { userInteracted.value = true; false }
            .onKeyEvent { ke ->
                if (ke.type == KeyEventType.KeyDown && ke.key == Key.DirectionLeft && !menu) {
                    // moveFocus returns false when nothing focusable lies to the left, so the menu
                    // opens only at the left edge. The key is consumed either way. Key-up events
                    // pass through, and while the menu is open Left is left to the overlay.
                    if (!focusManager.moveFocus(FocusDirection.Left)) menu = true
                    true
                } else false
            }
    ) {
        Row(Modifier.fillMaxSize()) {
            if (menu) {
                VodMainMenuOverlay(
                    activeRoute = "home",
                    menuFR = menuFR,
                    onNavigate = onNavigate,
                    onClose = { menu = false },
                    modifier = Modifier.width(80.dp).fillMaxHeight()
                )
            }
            // Any state other than Ready shows the spinner in the space to the right of the menu.
            val s = state as? HomeUiState.Ready
            if (s == null) {
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Accent)
                }
            } else {
                val continueItems = continueItemsState.value
                // The first row shown gets the initial focus.
                val firstRow = when {
                    s.trendingLive.isNotEmpty() -> "trending"
                    s.topMovies.isNotEmpty() -> "movies"
                    s.topSeries.isNotEmpty() -> "series"
                    continueItems.isNotEmpty() -> "continue"
                    s.favoriteChannels.isNotEmpty() -> "favorites"
                    s.latestMovies.isNotEmpty() -> "latestMovies"
                    else -> "latestSeries"
                }
                // weight(1f) gives the list whatever width the 80dp menu leaves.
                LazyColumn(Modifier.weight(1f).fillMaxHeight()) {
                    // The static items from HomeStaticItems are the same instances on every
                    // composition.
                    item(content = HomeStaticItems.logoHeader)
                    if (s.trendingLive.isNotEmpty()) item {
                        TrendingRowContent(strings, s, firstRow, onOpenLiveTile, isTv, userInteracted).Content()
                    }
                    if (s.topMovies.isNotEmpty()) item {
                        TopMoviesRowContent(strings, s, firstRow, onPlayVod, creds, isTv, userInteracted).Content()
                    }
                    // These two rows and the favourite cards are written at the composer level and are
                    // handed the item's composer.
                    if (s.topSeries.isNotEmpty()) item {
                        Top10SeriesRowContent(strings, s, firstRow, onOpenSeries, isTv, userInteracted)(this, currentComposer, 0)
                    }
                    if (continueItems.isNotEmpty()) item {
                        ContinueWatchingRowContent(onOpenContinueWatching, onPlayVod, isTv, firstRow, continueItemsState, userInteracted)(this, currentComposer, 0)
                    }
                    // Unlike the other shelves, favourites is never skipped. Empty favourites adds
                    // two items; otherwise one titled row is added.
                    if (s.favoriteChannels.isEmpty()) {
                        // Without favourites the row shows its notice, then how to add one.
                        item { FavoriteChannelsItem(strings, s, onOpenLiveTile, firstRow, isTv, userInteracted)(this) }
                        item(content = HomeStaticItems.favoritesHint)
                    } else item {
                        val chans = s.favoriteChannels
                        HomeRow(title = strings.homeFavoriteChannels) {
                            // Items are keyed by streamId, so stream ids must be unique within the
                            // favourites list, as lazy-list keys require.
                            items(chans.size, FavoritesKeyFunction({ _, ch -> ch.streamId }, chans), FavoritesContentType(chans)) { index ->
                                FavoritesItemContent(chans, s, onOpenLiveTile, isTv, firstRow, userInteracted)(this, index, currentComposer, 0)
                            }
                        }
                    }
                    if (s.latestMovies.isNotEmpty()) item {
                        LatestMoviesItem(strings, s, firstRow, onPlayVod, creds, isTv, userInteracted)(this)
                    }
                    if (s.latestSeries.isNotEmpty()) item {
                        with(LatestSeriesItem(strings, s, firstRow, onOpenSeries, isTv, userInteracted)) { invoke() }
                    }
                    // The spacer keeps the last row clear of the bottom edge when scrolled fully.
                    item(content = HomeStaticItems.bottomSpacer)
                }
            }
        }
    }
}

/** A titled horizontal row of the home screen. */
@Composable
fun HomeRow(title: String, content: LazyListScope.() -> Unit) {
    // The 24dp start padding on the title matches the row's 24dp content padding, so the title
    // lines up with the first card. Cards are 12dp apart.
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 24.dp, bottom = 8.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}
