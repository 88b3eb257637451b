/*
 * Browses a service's series catalogue and plays episodes. A SeriesViewModel, kept per service id,
 * supplies the catalogue state, the selected series, its seasons info and a loading flag. The home
 * view stacks continue-watching items, a recent row and one row per category. It gives way to a
 * full grid when a category is chosen, and to a filtered grid while the search has words. Choosing
 * a series sets the view model's selection, which draws SeriesDetail over the screen. There the
 * season chips pick the episode list, and clicking an episode reports the series and opens the VOD
 * player. A series asked for by the caller is opened once, after the catalogue reaches the Ready
 * state.
 */
package com.solsavan.app.ui.series

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamEpisode
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.data.xtream.XtreamSeriesInfo
import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.ui.shared.VodCategoryChip
import com.solsavan.app.ui.shared.VodCategoryRow
import com.solsavan.app.ui.shared.VodDetailButton
import com.solsavan.app.ui.shared.VodMainMenuOverlay
import com.solsavan.app.ui.shared.VodPosterCard
import com.solsavan.app.ui.shared.VodScreenFrame
import com.solsavan.app.ui.shared.rememberPoster
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.AppStrings
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.BgCardSel
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * Series: categories with "all", the chosen category's grid, search, continue watching, and a
 * series' detail with its seasons and episodes (get_series_info). Playing an episode fills
 * VodPlaylist and opens the VOD player with the type "series". [openSeriesId] opens that series
 * at [openSeriesSeason] with the focus on [openSeriesEpisode].
 */
@Composable
fun SeriesScreen(
    credentials: XtreamCredentials,
    onNavigate: (String) -> Unit,
    onOpenVodPlayer: (String, String, String?, String) -> Unit,
    openSeriesId: Int? = null,
    openSeriesSeason: Int? = null,
    openSeriesEpisode: Int? = null,
) {
    val app = LocalContext.current.applicationContext as Application
    // The key includes the service id, so each service gets its own view model and catalogue,
    // while returning to the same service reuses the one already built.
    val vm: SeriesViewModel = viewModel(key = "series-" + credentials.serviceId) { SeriesViewModel(app, credentials) }
    val strings = LocalStrings.current
    val state by vm.state.collectAsState()
    val selected by vm.selectedSeries.collectAsState()
    val info by vm.seriesInfo.collectAsState()
    val infoLoading by vm.infoLoading.collectAsState()
    // Kept as a State object so SeriesDetail receives it whole and reads the progress list itself.
    val progressState = VodProgressStore.items.collectAsState()
    // Recomputed only when the store's item list changes; seriesOnly is called on the store, not
    // on the collected value.
    val continueItems = remember(progressState.value) { VodProgressStore.seriesOnly() }
    // Null means no category grid is open; the category row and the row titles set it through
    // SetGridCategoryAction.
    val gridCategory = remember { mutableStateOf<XtreamVodCategory?>(null) }
    var query by remember { mutableStateOf("") }
    var showMenu by remember { mutableStateOf(false) }
    // Guards against reopening the requested series after the user has closed it, since the effect
    // below can run again.
    var openedRequest by remember { mutableStateOf(false) }
    val firstCardFR = remember { FocusRequester() }
    val menuFR = remember { FocusRequester() }
    // remember(vm) keeps a single callback object per view model, so the cards receive the same
    // click handler on every recomposition.
    val onSeriesClick = remember(vm) { SelectSeriesCallback(vm) }
    val keyboard = LocalSoftwareKeyboardController.current
    // Returns KeyboardDisposable's result, whose dispose runs when the screen leaves composition.
    DisposableEffect(Unit) { KeyboardDisposable(keyboard) }

    // The series asked for by the caller opens once the catalogue is there.
    val ready = state as? SeriesUiState.Ready
    // The second key flips from false to true when the catalogue becomes Ready, which restarts the
    // effect at the moment the lookup can succeed.
    LaunchedEffect(openSeriesId, ready != null) {
        if (openSeriesId == null || ready == null || openedRequest) return@LaunchedEffect
        // Only the recent list is searched, so an id that is not in it (say 42, when absent) opens
        // nothing and leaves openedRequest false.
        ready.latestAdded.firstOrNull { it.seriesId == openSeriesId }?.let {
            openedRequest = true
            vm.selectSeries(it)
        }
    }

    Box(Modifier.fillMaxSize().background(BgBase)) {
        VodScreenFrame(
            strings.navSeries, query, strings.searchSeriesHint, { query = it }, { showMenu = true },
            loading = state is SeriesUiState.Loading, error = (state as? SeriesUiState.Error)?.msg,
            onRetry = { vm.load(forceRefresh = true) },
        ) {
            // The cast holds only while the frame composes this content in the Ready state; any
            // other state would throw here.
            val s = state as SeriesUiState.Ready
            VodCategoryRow(s.categories, gridCategory, ::SetGridCategoryAction)
            // The search narrows what is shown: the chosen category, or every series.
            val base = gridCategory.value?.let { s.seriesByCategory[it.id].orEmpty() } ?: s.latestAdded
            // "  Dark  CITY " becomes ["dark", "city"]; splitting on single spaces leaves empty
            // pieces for the doubled spaces, and the filter drops them.
            val words = query.trim().lowercase().split(' ').filter { it.isNotBlank() }
            // Each series is paired with its lowercased "name genre" text; this is rebuilt only
            // when base changes, not on each keystroke.
            val indexed = remember(base) { base.map { it to "${it.name} ${it.genre}".lowercase() } }
            when {
                // The order sets priority: any search words show results, even when a category is
                // open, then the category grid, then the home list.
                words.isNotEmpty() -> {
                    // Results are recomputed only when the index or the word list changes.
                    val results = remember(indexed, words) { seriesSearchFilter(indexed, words) }
                    SeriesGrid(results, onSeriesClick, withCount = true)
                }
                // The category grid is the same grid without the result-count header.
                gridCategory.value != null -> SeriesGrid(base, onSeriesClick, withCount = false)
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        ContinueWatchingItems(continueItems) { url, title, poster, type ->
                            onOpenVodPlayer(url, title, poster, type)
                        }
                    }
                    // The recent row is the first one, and it gets no title action, so its title
                    // cannot be clicked.
                    item { SeriesRow(strings.homeRecentSeries, s.latestAdded, true, firstCardFR, onSeriesClick, null) }
                    // Rows are keyed by category id; each title click opens that category's grid.
                    items(s.categories, key = { it.id }) { c ->
                        SeriesRow(
                            c.name, s.seriesByCategory[c.id].orEmpty(), false, firstCardFR, onSeriesClick,
                            SetGridCategoryAction(c, gridCategory)
                        )
                    }
                    item(content = SeriesScreenSpacers.listBottomSpacer)
                }
            }
        }
        if (showMenu) {
            VodMainMenuOverlay(
                activeRoute = "series",
                menuFR = menuFR,
                onNavigate = onNavigate,
                onClose = { showMenu = false },
                modifier = Modifier.fillMaxHeight().width(96.dp)
            )
            // Sitting inside the if, this effect starts each time the menu appears and moves focus
            // into it; a failed request is ignored.
            LaunchedEffect(Unit) { runCatching { menuFR.requestFocus() } }
        }
        // Drawn last in the Box, so the detail covers the catalogue; Back closes it through the
        // view model instead of leaving the screen.
        selected?.let { series ->
            BackHandler { vm.dismissDetail() }
            // The caller's season and episode apply only to the series it asked for, not to any
            // other series opened later.
            val isRequested = series.seriesId == openSeriesId
            SeriesDetail(
                series, info, infoLoading, credentials, strings,
                targetSeason = if (isRequested) openSeriesSeason else null,
                targetEpisode = if (isRequested) openSeriesEpisode else null,
                progressList = progressState,
                onPlay = { url, title ->
                    vm.viewModelScope.launch { reportPlayedSeries(credentials, series) }
                    onOpenVodPlayer(url, title, VodPlaylist.current()?.poster ?: series.cover, "series")
                },
                onClose = { vm.dismissDetail() },
            )
        }
    }
}

@Composable
private fun SeriesGrid(list: List<XtreamSeries>, onClick: (XtreamSeries) -> Unit, withCount: Boolean) {
    // Fits as many columns of at least 150 dp as the width allows: at 960 dp with 12 dp gaps, (960
    // + 12) / (150 + 12) gives 6 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(150.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The count header spans a whole grid line, so it sits above the cards instead of taking a
        // cell.
        if (withCount) item(span = { GridItemSpan(maxLineSpan) }) { SeriesResultsHeader(list) }
        // Items are addressed by index; the key and content type come from helper objects that
        // receive the list.
        items(
            list.size,
            key = SeriesGridKey({ it.seriesId }, list),
            contentType = SeriesGridContentType(SeriesGridNullContentType, list),
        ) { index -> SeriesGridItem(list, index, onClick) }
    }
}

/** A titled row of series cards; a click on the title opens the category's grid. */
@Composable
private fun SeriesRow(
    title: String,
    list: List<XtreamSeries>,
    isFirstCategory: Boolean,
    firstCardFR: FocusRequester,
    onSeriesClick: (XtreamSeries) -> Unit,
    onTitleClick: (() -> Unit)?,
) {
    // An empty list draws nothing at all, not even the title.
    if (list.isEmpty()) return
    // At most 30 cards are laid out; the full list is still passed to the item content alongside
    // the shown part.
    val shown = list.take(30)
    val itemContent = SeriesCategoryRowItemContent(shown, list, isFirstCategory, firstCardFR, onSeriesClick)
    Column {
        Text(
            title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(vertical = 6.dp)
                .let { if (onTitleClick != null) it.clickable(onClick = onTitleClick) else it }
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(shown.size, key = SeriesCategoryRowKey({ it.seriesId }, shown)) { index -> itemContent(this, index) }
        }
    }
}

/** Cover, rating and name of a series. */
@Composable
internal fun SeriesCard(
    series: XtreamSeries,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    // The poster model comes from rememberPoster with the cover and name; the rating goes to the
    // card as it is.
    VodPosterCard(series.name, rememberPoster(series.cover, series.name, true), series.rating, focusRequester, onClick)
}

/**
 * A series' page: its facts and plot, the season tabs and the chosen season's episodes. It opens
 * at [targetSeason] (else the first) with the focus on episode number [targetEpisode].
 */
@Composable
private fun SeriesDetail(
    series: XtreamSeries,
    info: XtreamSeriesInfo?,
    loading: Boolean,
    creds: XtreamCredentials,
    strings: AppStrings,
    targetSeason: Int?,
    targetEpisode: Int?,
    progressList: State<List<VodProgressStore.WatchItem>>,
    onPlay: (String, String) -> Unit,
    onClose: () -> Unit,
) {
    // Empty while the series info has not arrived, which leaves no chips and an empty episode
    // list.
    val seasons = info?.seasons.orEmpty()
    val sortedSeasonNums = remember(seasons) { seasons.keys.sorted() }
    // Saveable, so the season shown comes back with the page after an episode has played.
    val selectedSeason = rememberSaveable(series.seriesId, sortedSeasonNums) {
        // Example: a target of 3 with seasons {1, 2} falls back to 1, while no seasons at all
        // gives 0. Being keyed on the series and its season list, the choice restarts when either
        // changes.
        mutableIntStateOf(targetSeason?.takeIf { it in sortedSeasonNums } ?: sortedSeasonNums.firstOrNull() ?: 0)
    }
    val episodes = seasons[selectedSeason.intValue].orEmpty()
    // The target episode is only looked up while the target season is shown; -1 means none,
    // including when no episode has that number.
    val targetEpIndex =
        if (selectedSeason.intValue == targetSeason) episodes.indexOfFirst { it.episodeNum == targetEpisode } else -1
    val firstEpFR = remember { FocusRequester() }
    // Runs whenever the episode list changes, such as on a season switch, and asks for focus on
    // the requester handed to the item content.
    LaunchedEffect(episodes) { if (episodes.isNotEmpty()) runCatching { firstEpFR.requestFocus() } }
    val itemContent = SeriesDetailPageItemContent(
        episodes, creds, targetEpIndex, series, firstEpFR, sortedSeasonNums, seasons, selectedSeason, onPlay, progressList
    )

    // The opaque BgBase background hides the catalogue drawn underneath.
    LazyColumn(
        Modifier.fillMaxSize().background(BgBase).clickable(enabled = false) {}.padding(horizontal = 40.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(28.dp)) {
                AsyncImage(
                    model = rememberPoster(series.cover, series.name, true), contentDescription = series.name,
                    modifier = Modifier.width(180.dp).height(260.dp).clip(RoundedCornerShape(12.dp)).background(BgCard),
                    contentScale = ContentScale.Crop
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(series.name, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    // The info's rating is used only when it is positive; otherwise the rating
                    // comes from the catalogue entry.
                    val rating = info?.rating?.takeIf { it > 0f } ?: series.rating
                    // Blank or non-positive facts are dropped. For example, year "2019", rating
                    // 7.46 and a genre give "2019  ·  ★ 7.5  ·  genre". format uses the default
                    // locale, so the decimal mark may be a comma.
                    val facts = listOfNotNull(
                        (info?.year ?: series.releaseDate).takeIf { it.isNotBlank() },
                        rating.takeIf { it > 0f }?.let { "★ %.1f".format(it) },
                        (info?.genre ?: series.genre).takeIf { it.isNotBlank() },
                    )
                    if (facts.isNotEmpty()) Text(facts.joinToString("  ·  "), color = TextSecondary, fontSize = 14.sp)
                    (info?.plot?.takeIf { it.isNotBlank() } ?: series.plot).takeIf { it.isNotBlank() }?.let {
                        Text(it, color = Color(0xFFD0D6DD), fontSize = 14.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
                    }
                    info?.cast?.takeIf { it.isNotBlank() }?.let {
                        Text("${strings.showCast}: $it", color = TextSecondary, fontSize = 13.sp)
                    }
                    info?.director?.takeIf { it.isNotBlank() }?.let {
                        Text("${strings.showDirector}: $it", color = TextSecondary, fontSize = 13.sp)
                    }
                    VodDetailButton(strings.back, null, primary = false, onClick = onClose)
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(strings.episodesLabel, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // One chip per season, labelled "T" plus its number; clicking sets the season,
                // which swaps the episodes and retriggers the focus effect.
                sortedSeasonNums.forEach { n ->
                    VodCategoryChip("T$n", n == selectedSeason.intValue) { selectedSeason.intValue = n }
                }
            }
        }
        when {
            // While info is loading, the spinner replaces the episodes, even if an older list
            // exists.
            loading -> item { CircularProgressIndicator(color = Accent, modifier = Modifier.size(28.dp)) }
            episodes.isEmpty() -> item { Text(strings.noEpisodes, color = TextSecondary) }
            else -> items(
                episodes.size,
                key = SeriesDetailPageIndexedKey({ _, ep -> ep.id }, episodes),
                contentType = SeriesDetailPageNullContentType(episodes),
            ) { index -> itemContent(this, index) }
        }
        item(content = SeriesScreenSpacers.detailBottomSpacer)
    }
}

/** One episode: its image with the saved progress, number, title, plot and length; a click plays it. */
@Composable
internal fun EpisodeRow(
    ep: XtreamEpisode,
    season: Int,
    seriesName: String,
    focusRequester: FocusRequester?,
    creds: XtreamCredentials,
    onPlay: (String, String) -> Unit,
    savedProgress: Float,
) {
    var focused by remember { mutableStateOf(false) }
    // The stream URL is built by the credentials from the episode id and its container extension.
    val url = creds.seriesEpisodeUrl(ep.id, ep.containerExtension)
    // Example: season 2, episode 5 titled "Pilot" of "Name" gives "Name - T2E5 Pilot".
    val title = "$seriesName - T${season}E${ep.episodeNum} ${ep.title}"
    Row(
        Modifier
            .fillMaxWidth()
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) Color.White.copy(0.12f) else BgCard)
            .clickable { onPlay(url, title) }
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Box(Modifier.width(160.dp).height(90.dp).clip(RoundedCornerShape(8.dp)).background(BgCardSel)) {
            AsyncImage(
                model = ep.movieImage, contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            )
            // The bar appears only for saved progress above zero; the indicator expects a fraction
            // from 0 to 1.
            if (savedProgress > 0f) {
                LinearProgressIndicator(
                    progress = { savedProgress }, color = Accent, trackColor = Color.White.copy(0.25f),
                    modifier = Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter)
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("${ep.episodeNum}. ${ep.title}", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (ep.plot.isNotBlank()) {
                Text(ep.plot, color = TextSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // Integer division drops the seconds: 2700 s shows "45 min", and 59 s shows "0 min".
            if (ep.durationSecs > 0) Text("${ep.durationSecs / 60} min", color = TextSecondary, fontSize = 12.sp)
        }
    }
}
