/*
 * Searches the repository's live channels, movies and series for the typed text and shows the
 * matches as a three-column poster grid. The text field holds the raw query. The results list is
 * rebuilt only when the trimmed query or one of the three collected repository states changes.
 * Each result carries its own click lambda, so a tap goes to the matching callback: channels to
 * onPlayChannel, movies to onPlayMovie with a built stream URL, and series to onOpenSeries.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.TextSecondary

@Composable
fun MobileSearchScreen(
    creds: XtreamCredentials,
    onPlayChannel: (Int, String) -> Unit,
    onPlayMovie: (url: String, title: String, thumb: String?) -> Unit,
    onOpenSeries: (Int) -> Unit
) {
    // Collecting the three flows recomposes the screen when repository content arrives. Because
    // the states are also remember keys, the results refresh against the new data.
    val liveState   by ContentRepository.live.collectAsState()
    val vodState    by ContentRepository.vod.collectAsState()
    val seriesState by ContentRepository.series.collectAsState()
    var query by remember { mutableStateOf("") }

    // Trimming means "  ab " counts as two characters. A query made only of spaces counts as empty
    // and shows the hint instead of searching.
    val q = query.trim()
    // Keyed on the trimmed q rather than query, so typing trailing spaces does not rebuild the
    // list.
    val results = remember(q, liveState, vodState, seriesState) {
        if (q.length < 2) emptyList()
        else buildList {
            // Matching is a case-insensitive substring test, capped at 20 per section, so there
            // are at most 60 results, ordered channels, then movies, then series. A null state
            // contributes nothing through orEmpty().
            liveState?.streams.orEmpty()
                .filter { it.name.contains(q, ignoreCase = true) }.take(20)
                .forEach { c -> add(MobileResult(c.streamId * 10, c.name, c.streamIcon,
                    onClick = { onPlayChannel(c.streamId, c.name) })) }
            // Movies are matched only against the vodState.latest list.
            vodState?.latest.orEmpty()
                .filter { it.name.contains(q, ignoreCase = true) }.take(20)
                .forEach { m -> add(MobileResult(m.streamId * 10 + 1, m.name, m.streamIcon,
                    onClick = { onPlayMovie(creds.vodStreamUrl(m.streamId, m.containerExtension.ifBlank { "mp4" }), m.name, m.streamIcon) })) }
            // Series are matched only against seriesState.latest, and the cover is used as the
            // poster image.
            seriesState?.latest.orEmpty()
                .filter { it.name.contains(q, ignoreCase = true) }.take(20)
                .forEach { s -> add(MobileResult(s.seriesId * 10 + 2, s.name, s.cover,
                    onClick = { onOpenSeries(s.seriesId) })) }
        }
    }

    Column(Modifier.fillMaxSize().background(BgBase)) {
        Text(
            "Buscar",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold
        )
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("Buscar...", color = TextSecondary) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = TextSecondary) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor         = Color.White,
                unfocusedTextColor       = Color.White,
                focusedContainerColor    = BgCard,
                unfocusedContainerColor  = BgCard,
                cursorColor              = Color.White,
                focusedBorderColor       = Color(0xFF3A4455),
                unfocusedBorderColor     = Color(0xFF2A3140)
            )
        )
        Spacer(Modifier.height(12.dp))

        // The short-query check comes first, so the no-results message appears only after a search
        // has actually run.
        when {
            q.length < 2 -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Escribe al menos 2 caracteres para buscar", color = TextSecondary, fontSize = 14.sp)
            }
            results.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Sin resultados para \"$q\"", color = TextSecondary, fontSize = 14.sp)
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying items by id lets the grid keep each cell's state when the result list
                // changes between keystrokes.
                items(results, key = { it.id }) { r ->
                    Column(Modifier.clickable { r.onClick() }) {
                        // Posters are drawn as 2:3 portrait tiles and cropped to fill. The BgCard
                        // background shows while the image loads or when img is null.
                        AsyncImage(
                            model = r.img,
                            contentDescription = r.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2f / 3f)
                                .clip(RoundedCornerShape(8.dp))
                                .background(BgCard),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(Modifier.height(4.dp))
                        // A single ellipsized line keeps every cell the same height, so the grid
                        // rows stay aligned.
                        Text(
                            r.name, color = TextSecondary, fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis, maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
