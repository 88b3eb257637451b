/*
 * Builds the home screen's top-10 movies row. Content gives HomeRow a remembered lazy-list builder
 * that emits one ranked poster card per entry of s.topMovies. A click resolves a VOD URL from the
 * credentials and passes it, with the title, poster and "movie" type, to onPlayVod. On TV, the
 * first card asks for initial focus only while this is the first row and userInteracted is false.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.AppStrings

/** Top 10 movies row content of the home screen. */
internal class TopMoviesRowContent(
  private val strings: AppStrings,
  private val s: HomeUiState.Ready,
  private val firstRow: String,
  private val onPlayVod: (String, String, String?, String) -> Unit,
  private val creds: XtreamCredentials,
  private val isTv: Boolean,
  private val userInteracted: MutableState<Boolean>,
) {
  @Composable
  fun Content() {
    HomeRow(
      title = strings.homeTop10Movies,
      content =
        remember<LazyListScope.() -> Unit>(s, firstRow, onPlayVod, creds) {
          {
            // Items are keyed by streamId, so each id must be unique in topMovies. The list index
            // gives the rank, so index 0 shows rank 1.
            itemsIndexed(s.topMovies, key = { _, m -> m.streamId }) { i, stream ->
              val rank = i + 1
              val title = stream.name
              val posterUrl = stream.streamIcon
              // Only the first movie on TV takes initial focus, until the user interacts
              val isFirstFocusTarget =
                isTv && firstRow == "movies" && i == 0 && !userInteracted.value
              // Cached per stream, so the stream URL is built only when the card is clicked.
              val onClick =
                remember(onPlayVod, creds, stream) {
                  {
                    onPlayVod(
                      creds.vodStreamUrl(stream.streamId, stream.containerExtension),
                      stream.name,
                      stream.streamIcon,
                      "movie",
                    )
                  }
                }
              RankPosterCard(
                rank = rank,
                title = title,
                posterUrl = posterUrl,
                onClick = onClick,
                requestInitialFocus = isFirstFocusTarget,
              )
            }
          }
        },
    )
  }
}
