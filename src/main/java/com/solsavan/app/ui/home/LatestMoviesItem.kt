/*
 * Builds the latest-movies row. A remembered LazyListScope builder reads latestMovies from the
 * Ready state and hands each index to one shared VodItemContent, which draws the poster, its
 * highlight and its play action. VodItemKey keys each poster by streamId, and VodItemContentType
 * gives every poster a null content type. HomeRow shows the row under strings.homeLatestMovies.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.AppStrings

/**
 * Elemento de la lista de inicio con la fila de últimas películas.
 */
internal class LatestMoviesItem(
    private val strings: AppStrings,
    private val state: HomeUiState,
    private val firstRow: String,
    private val onPlayVod: (String, String, String?, String) -> Unit,
    private val creds: XtreamCredentials,
    private val isTv: Boolean,
    private val userInteracted: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {

        // The builder is rebuilt only when state, firstRow, onPlayVod or creds change. isTv is
        // captured at build time, while userInteracted.value is read per poster.
        val content: LazyListScope.() -> Unit =
            remember(
                state,
                firstRow,
                onPlayVod,
                creds
            ) {

                {

                    // This cast throws ClassCastException unless state is Ready. An empty list
                    // produces a row with zero posters and no notice.
                    val latestMovies = (state as HomeUiState.Ready).latestMovies

                    // One VodItemContent serves every index. It reads the same latestMovies list
                    // as the key and type functions, so a given index names the same movie in all
                    // three.
                    val movieContent =
                        VodItemContent(
                            items = latestMovies,
                            isTv = isTv,
                            firstRow = firstRow,
                            onPlayVod = onPlayVod,
                            creds = creds,
                            userInteracted = userInteracted
                        )

                    // The key lambda ignores the index and returns streamId, so a poster follows
                    // its movie when the list shifts. Duplicate streamIds would break LazyList's
                    // unique-key rule.
                    items(
                        count = latestMovies.size,

                        key = VodItemKey(
                            key = { _, m -> m.streamId },
                            items = latestMovies
                        ),

                        contentType = VodItemContentType(latestMovies),

                        itemContent = { index ->

                            movieContent(this, index)
                        }
                    )
                }
            }

        HomeRow(
            title = strings.homeLatestMovies,
            content = content
        )
    }
}
