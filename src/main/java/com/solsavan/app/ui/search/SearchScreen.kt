/*
 * Filters the live, VOD and series lists held by ContentRepository with a case-insensitive
 * substring match on the trimmed query, and shows the matches as three horizontal rows of cards.
 * SearchScreen collects the repository flows and derives each match list. It then picks the first
 * non-empty row to receive resultsFocus. ResultRow passes that requester only to its first card,
 * and ResultCard draws the focus border and runs the card's click lambda. Pressing the down key in
 * the text field moves focus into the results only when some row has matches.
 */
package com.solsavan.app.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import com.solsavan.app.ui.theme.TextTertiary
import kotlinx.coroutines.delay


@Composable
fun SearchScreen(
    creds: XtreamCredentials,
    onBack: () -> Unit,
    onPlayChannel: (streamId: Int, name: String) -> Unit,
    onPlayMovie: (url: String, name: String, imageUrl: String?) -> Unit,
    onOpenSeries: (seriesId: Int) -> Unit
) {
    val s = LocalStrings.current
    val live by ContentRepository.live.collectAsState()
    val vod by ContentRepository.vod.collectAsState()
    val series by ContentRepository.series.collectAsState()
    var query by remember { mutableStateOf("") }
    val q = query.trim()
    val fieldFocus = remember { FocusRequester() }
    val resultsFocus = remember { FocusRequester() }

    // Runs once, after first composition. The 150 ms wait gives the field time to be composed
    // before focus is requested, and runCatching absorbs the exception requestFocus throws if the
    // requester is not attached to a node yet.
    LaunchedEffect(Unit) {
        delay(150)
        runCatching { fieldFocus.requestFocus() }
    }
    // Always enabled, so back is intercepted wherever focus is and routed to onBack.
    BackHandler(enabled = true) { onBack() }

    // Searching starts at two characters; each section shows at most 30 matches
    val channels = remember(q, live) {
        // The query is trimmed first, so "  ab " becomes "ab" (length 2) and is searched, while
        // "a" gives an empty list. Keying remember on q and live recomputes the matches when
        // either the text or the repository value changes; a null repository value yields no
        // matches.
        if (q.length < 2) emptyList()
        else (live?.streams ?: emptyList())
            .filter { it.name.contains(q, ignoreCase = true) }
            .take(30)
    }
    // Movies are matched only against vod.latest, not any wider catalogue.
    val movies = remember(q, vod) {
        if (q.length < 2) emptyList()
        else (vod?.latest ?: emptyList())
            .filter { it.name.contains(q, ignoreCase = true) }
            .take(30)
    }
    // Series are matched only against series.latest, in the same way as movies.
    val shows = remember(q, series) {
        if (q.length < 2) emptyList()
        else (series?.latest ?: emptyList())
            .filter { it.name.contains(q, ignoreCase = true) }
            .take(30)
    }

    // Index of the first section with results, the target of the down key from the field
    val idxConResult = when {
        // The checks run in row order, so the earliest non-empty row wins: for example, 0 channels
        // and 3 movies give 1. A value of -1 means no row has a match, so the down key is left
        // alone.
        channels.isNotEmpty() -> 0
        movies.isNotEmpty() -> 1
        shows.isNotEmpty() -> 2
        else -> -1
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0A0E13)).padding(horizontal = 16.dp, vertical = 16.dp)) {
        Text(s.searchTitle, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // query keeps the raw text the user typed; only the derived q is trimmed.
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(fieldFocus)
                .onKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionDown && idxConResult >= 0) {
                        // The key is consumed only when a target row exists. Otherwise it returns
                        // false so normal focus traversal handles it. runCatching covers the case
                        // where the target card has not been composed yet.
                        runCatching { resultsFocus.requestFocus() }
                        true
                    } else false
                },
            placeholder = { Text(s.searchHint, color = TextTertiary, fontSize = 14.sp) },
            leadingIcon = { Text("🔍", fontSize = 16.sp) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color(0xFF141920),
                unfocusedContainerColor = Color(0xFF141920),
                cursorColor = Color(0xFF4A90E2),
                focusedBorderColor = Color(0xFF4A90E2),
                unfocusedBorderColor = Color(0xFF2A3140)
            )
        )
        Spacer(Modifier.height(18.dp))
        // Below two characters the rows are replaced by a hint, so no requester is attached to any
        // card.
        if (q.length < 2) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(s.searchMinChars, color = TextSecondary, fontSize = 15.sp)
            }
        } else {
            // All three rows are always emitted, even when empty, so each header shows its count,
            // such as "(0)".
            LazyColumn(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                item {
                    ResultRow(
                        "${s.navChannels} (${channels.size})",
                        channels.map { ch -> Res(ch.streamId, ch.name, ch.streamIcon) { onPlayChannel(ch.streamId, ch.name) } },
                        if (idxConResult == 0) resultsFocus else null
                    )
                }
                item {
                    ResultRow(
                        "${s.navMovies} (${movies.size})",
                        movies.map { m ->
                            Res(m.streamId, m.name, m.streamIcon) {
                                // A blank containerExtension falls back to "mp4", so "" becomes
                                // "mp4" while "mkv" is kept as is. The URL is built from the
                                // credentials and the stream id.
                                onPlayMovie(creds.vodStreamUrl(m.streamId, m.containerExtension.ifBlank { "mp4" }), m.name, m.streamIcon)
                            }
                        },
                        if (idxConResult == 1) resultsFocus else null
                    )
                }
                item {
                    ResultRow(
                        "${s.navSeries} (${shows.size})",
                        shows.map { sh -> Res(sh.seriesId, sh.name, sh.cover) { onOpenSeries(sh.seriesId) } },
                        if (idxConResult == 2) resultsFocus else null
                    )
                }
                // Trailing space so the last row does not end flush with the bottom edge.
                item { Spacer(Modifier.height(40.dp)) }
            }
        }
    }
}

/**
 * Renders one titled result section. The optional requester is forwarded only to the card at index
 * 0, so moving down from the field lands on the leftmost match.
 */
@Composable
private fun ResultRow(titulo: String, todos: List<Res>, requester: FocusRequester?) {
    Column {
        Text(titulo, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 2.dp, bottom = 8.dp))
        // An empty row shows text instead of a LazyRow, so its requester is never attached. This
        // never matters, because idxConResult never points at an empty row.
        if (todos.isEmpty()) {
            Text("Sin resultados", color = TextTertiary, fontSize = 13.sp, modifier = Modifier.padding(start = 2.dp))
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys come from x.id and must be unique within a row, because LazyRow rejects
                // duplicate keys.
                itemsIndexed(todos, key = { _, x -> x.id }) { idx, x ->
                    ResultCard(x, if (idx == 0) requester else null)
                }
            }
        }
    }
}

@Composable
private fun ResultCard(x: Res, requester: FocusRequester?) {
    // Tracks this card's own focus and drives both the border and the title color.
    var foc by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(118.dp)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { foc = it.isFocused }
            .focusable()
            .clip(shape)
            .border(if (foc) 3.dp else 0.dp, if (foc) Color.White else Color.Transparent, shape)
            .clickable { x.onClick() }
    ) {
        // The image is fixed at 118 by 168 and cropped to fill, so every card has the same height
        // whatever the source aspect ratio.
        AsyncImage(
            model = x.img, contentDescription = x.name,
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(118.dp).height(168.dp)
                .clip(RoundedCornerShape(10.dp)).background(Color(0xFF161B24))
        )
        Spacer(Modifier.height(6.dp))
        // Long names are cut to one line with an ellipsis, keeping the card width fixed at 118.
        Text(x.name, color = if (foc) Color.White else TextSecondary, fontSize = 12.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(118.dp).padding(horizontal = 2.dp))
    }
}
