/*
 * The movies screen. Its view model is keyed per service and exposes the catalogue state, the
 * selected movie, that movie's info and an info-loading flag, while continue-watching items come
 * from VodProgressStore. VodScreenFrame draws the search bar, loading and error states, and this
 * screen's content when the state is Ready. The content has three modes, chosen in order: search
 * results when the query has words, a full grid when a category is chosen, otherwise rows of
 * continue watching, recent movies and each category. Selecting a movie stores it in the view
 * model, which brings up MovieDetail over everything else; play reports the movie and opens the
 * player.
 */
package com.solsavan.app.ui.movies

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.data.xtream.XtreamVodInfo
import com.solsavan.app.data.xtream.XtreamVodStream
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
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * Movies: categories with "all", the chosen category's grid, a search field that narrows the list
 * shown, continue watching, and a movie's detail (from get_vod_info) that plays it.
 * [onOpenVodPlayer] takes the stream URL, title, poster and the type "movie".
 */
@Composable
fun MoviesScreen(
    credentials: XtreamCredentials,
    onNavigate: (String) -> Unit,
    onOpenVodPlayer: (String, String, String?, String) -> Unit,
) {
    val app = LocalContext.current.applicationContext as Application
    // Keyed per service id, so switching service builds a separate view model.
    val vm: MoviesViewModel = viewModel(key = "movies-" + credentials.serviceId) { MoviesViewModel(app, credentials) }
    val strings = LocalStrings.current
    val state by vm.state.collectAsState()
    val selected by vm.selectedMovie.collectAsState()
    val info by vm.movieInfo.collectAsState()
    val infoLoading by vm.infoLoading.collectAsState()
    val progressItems by VodProgressStore.items.collectAsState()
    // moviesOnly reads the store itself. Keying the remember on progressItems makes it recompute
    // only when the store emits a new list.
    val continueItems = remember(progressItems) { VodProgressStore.moviesOnly() }
    // Kept as a MutableState object, not a delegated value, so VodCategoryRow and
    // SelectCategoryAction can write to it. null means no category grid.
    val gridCategory = remember { mutableStateOf<XtreamVodCategory?>(null) }
    var query by remember { mutableStateOf("") }
    var showMenu by remember { mutableStateOf(false) }
    val firstCardFR = remember { FocusRequester() }
    val menuFR = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // The effect's result is the KeyboardHider object. Its dispose runs once, when this screen
    // leaves composition.
    DisposableEffect(Unit) { KeyboardHider(keyboard) }

    // The report outlives this screen (the view model stays while the player is on top).
    val play: (XtreamVodStream) -> Unit = { m ->
        vm.viewModelScope.launch { reportMovieWatched(credentials, m) }
        onOpenVodPlayer(credentials.vodStreamUrl(m.streamId, m.containerExtension), m.name, m.streamIcon, "movie")
    }

    // Children are drawn in order, so the menu overlay sits above the frame and the movie detail
    // sits above both.
    Box(Modifier.fillMaxSize().background(BgBase)) {
        VodScreenFrame(
            strings.navMovies, query, strings.searchMoviesHint, { query = it }, { showMenu = true },
            loading = state is MoviesUiState.Loading, error = (state as? MoviesUiState.Error)?.msg,
            onRetry = { vm.load(forceRefresh = true) },
        ) {
            // The cast requires state to be Ready whenever the frame composes this content.
            val s = state as MoviesUiState.Ready
            // A constructor reference is passed, so the row builds its own SelectCategoryAction
            // for each category.
            VodCategoryRow(s.categories, gridCategory, ::SelectCategoryAction)
            // The search narrows what is shown: the chosen category, or every movie.
            val base = gridCategory.value?.let { s.moviesByCategory[it.id].orEmpty() } ?: s.latestAdded
            // Only spaces split the query, and blank pieces are dropped. "  Star  Wars " becomes
            // ["star", "wars"]; with no words, the search mode is off.
            val words = query.trim().lowercase().split(' ').filter { it.isNotBlank() }
            // Names are lowercased once per base list, not on every keystroke.
            val indexed = remember(base) { base.map { it to it.name.lowercase() } }
            // Keys are compared by equality, so an unchanged word list does not restart the
            // search. The first result is empty, and on later restarts the previous results stay
            // shown until the new search finishes.
            val results by produceState(emptyList<XtreamVodStream>(), indexed, words) {
                value = searchMovies(indexed, words)
            }
            when {
                // The search takes priority: with words typed, the category grid and rows are
                // hidden even when a category is chosen.
                words.isNotEmpty() -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(150.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The header spans the whole line, so the result count sits above the grid.
                    @Suppress("UNCHECKED_CAST")
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        content = ResultsCountHeader(results) as @Composable LazyGridItemScope.() -> Unit
                    )
                    // Items are keyed by streamId, so the ids in the results must be unique.
                    @Suppress("UNCHECKED_CAST")
                    items(
                        results.size,
                        key = { results[it].streamId },
                        itemContent = MovieGridItemContent(results, vm::selectMovie)
                            as @Composable LazyGridItemScope.(Int) -> Unit
                    )
                }
                // The category grid shows the whole base list, not the 30 cards a row is capped
                // to.
                gridCategory.value != null -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(150.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(
                        base.size,
                        key = { base[it].streamId },
                        contentType = ItemContentTypeAt(DefaultItemKey, base),
                    ) { index -> MovieGridItem(base, vm, index) }
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Items that carry no type are opened as "movie".
                    item {
                        ContinueWatchingItemContent(continueItems) { url, title, poster, type ->
                            onOpenVodPlayer(url, title, poster, type ?: "movie")
                        }
                    }
                    // Only the recent row passes true for isFirstCategory. Its title has no click
                    // action because it is not a category.
                    item { MovieRow(strings.homeRecentMovies, s.latestAdded, true, firstCardFR, vm::selectMovie, null) }
                    // A category with no movies still gets a lazy item, but MovieRow returns at
                    // once, so it draws nothing.
                    items(s.categories, key = { it.id }) { c ->
                        MovieRow(
                            c.name, s.moviesByCategory[c.id].orEmpty(), false, firstCardFR, vm::selectMovie,
                            SelectCategoryAction(c, gridCategory)
                        )
                    }
                    item { with(MoviesScreenSpacer()) { Content() } }
                }
            }
        }
        // The overlay is composed only while showMenu is true. The effect inside is keyed on Unit,
        // so it runs again each time the menu opens.
        if (showMenu) {
            VodMainMenuOverlay(
                activeRoute = "movies",
                menuFR = menuFR,
                onNavigate = onNavigate,
                onClose = { showMenu = false },
                modifier = Modifier.fillMaxHeight().width(96.dp)
            )
            // runCatching swallows the failure if the requester is not yet attached.
            LaunchedEffect(Unit) { runCatching { menuFR.requestFocus() } }
        }
        // The BackHandler is composed only while a movie is selected. Being composed after the
        // frame, it takes back presses before the earlier handlers.
        selected?.let { movie ->
            BackHandler { vm.dismissDetail() }
            MovieDetail(movie, info, infoLoading, strings, onPlay = { play(movie) }, onClose = { vm.dismissDetail() })
        }
    }
}

/** A titled row of movie cards; a click on the title opens the category's grid. */
@Composable
private fun MovieRow(
    title: String,
    movies: List<XtreamVodStream>,
    isFirstCategory: Boolean,
    firstCardFR: FocusRequester,
    onMovieClick: (XtreamVodStream) -> Unit,
    onTitleClick: (() -> Unit)?,
) {
    // An empty list draws neither the title nor the row.
    if (movies.isEmpty()) return
    // The row shows at most 30 cards; the full list is still handed on with the shown slice.
    val shown = movies.take(30)
    Column {
        Text(
            title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(vertical = 6.dp)
                .let { if (onTitleClick != null) it.clickable(onClick = onTitleClick) else it }
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            @Suppress("UNCHECKED_CAST")
            items(
                shown.size,
                key = { shown[it].streamId },
                itemContent = CategoryRowItemContent(shown, movies, isFirstCategory, firstCardFR, onMovieClick)
                    as @Composable LazyItemScope.(Int) -> Unit
            )
        }
    }
}

/** Poster, rating and name; [progress] adds a bar under the poster. */
@Composable
internal fun MovieCard(
    movie: XtreamVodStream,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
    progress: Float? = null,
) {
    VodPosterCard(movie.name, rememberPoster(movie.streamIcon, movie.name, false), movie.rating, focusRequester, onClick, progress)
}

/** A movie's detail over the screen: year, rating, genre, plot, cast and director, and play. */
@Composable
private fun MovieDetail(
    movie: XtreamVodStream,
    info: XtreamVodInfo?,
    loading: Boolean,
    strings: AppStrings,
    onPlay: () -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on movie, so opening another movie moves focus to Play again.
    val playFR = remember { FocusRequester() }
    LaunchedEffect(movie) { runCatching { playFR.requestFocus() } }
    Box(Modifier.fillMaxSize().background(BgBase).clickable(enabled = false) {}) {
        // The backdrop is faded to 25% alpha behind the poster and text.
        AsyncImage(
            model = info?.backdropUrl, contentDescription = null,
            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.25f
        )
        Row(Modifier.fillMaxSize().padding(40.dp), horizontalArrangement = Arrangement.spacedBy(32.dp)) {
            AsyncImage(
                model = rememberPoster(movie.streamIcon, movie.name, false), contentDescription = movie.name,
                modifier = Modifier.width(220.dp).height(320.dp).clip(RoundedCornerShape(12.dp)).background(BgCard),
                contentScale = ContentScale.Crop
            )
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(movie.name, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // A positive rating from info is preferred, else the stream's own rating. With
                // info at 0 and the stream at 6.8, 6.8 is shown; if both are 0, the fact is
                // omitted.
                val rating = info?.rating?.takeIf { it > 0f } ?: movie.rating
                // Null facts are dropped before joining. "2019", "★ 7.1" and "Drama" become "2019
                // ·  ★ 7.1  ·  Drama".
                val facts = listOfNotNull(
                    info?.year?.takeIf { it.isNotBlank() },
                    rating.takeIf { it > 0f }?.let { "★ %.1f".format(it) },
                    info?.genre?.takeIf { it.isNotBlank() },
                )
                if (facts.isNotEmpty()) Text(facts.joinToString("  ·  "), color = TextSecondary, fontSize = 14.sp)
                // The spinner shows while info loads, alongside whatever facts are already known.
                if (loading) CircularProgressIndicator(color = Accent, modifier = Modifier.size(24.dp))
                // The plot, cast and director lines each appear only when their text is not blank.
                info?.plot?.takeIf { it.isNotBlank() }?.let {
                    Text(strings.showSynopsis, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(it, color = Color(0xFFD0D6DD), fontSize = 14.sp)
                }
                info?.cast?.takeIf { it.isNotBlank() }?.let {
                    Text("${strings.showCast}: $it", color = TextSecondary, fontSize = 13.sp)
                }
                info?.director?.takeIf { it.isNotBlank() }?.let {
                    Text("${strings.showDirector}: $it", color = TextSecondary, fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(top = 8.dp)) {
                    // Play carries playFR, so it takes focus when the detail opens. Back has no
                    // requester.
                    VodDetailButton(strings.play, playFR, primary = true, onClick = onPlay)
                    VodDetailButton(strings.back, null, primary = false, onClick = onClose)
                }
            }
        }
    }
}
