/*
 * Builds the favorite-channels row of the home list. A remembered LazyListScope builder reads the
 * Ready state. When there are no favorite channels it emits one notice text. Otherwise it emits
 * one ChannelCard per channel, and a tap sends that channel's streamId and name to onPlayChannel.
 * HomeRow shows the builder under strings.homeFavoriteChannels.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.solsavan.app.ui.theme.AppStrings

/**
 * Elemento de la lista de inicio con la fila de canales favoritos.
 * Si no hay favoritos muestra un aviso en lugar de las tarjetas.
 */
internal class FavoriteChannelsItem(
    private val strings: AppStrings,
    private val state: HomeUiState,
    private val onPlayChannel: (Int, String) -> Unit,
    private val firstRow: String,
    private val isTv: Boolean,
    private val userInteracted: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {

        // The row builder is rebuilt only when state, onPlayChannel or firstRow change. isTv and
        // userInteracted are not keys, but userInteracted.value is read inside each item, so
        // its changes still reach the cards.
        val content: LazyListScope.() -> Unit =
            remember(
                state,
                onPlayChannel,
                firstRow
            ) {

                {

                    // The cast requires state to be HomeUiState.Ready whenever the row content
                    // runs; any other state throws ClassCastException.
                    val current = state as HomeUiState.Ready

                    // An empty list yields a single unkeyed text item, so the row never collapses
                    // to nothing.
                    if (current.favoriteChannels.isEmpty()) {

                        item {

                            Text(
                                text = "Todavía no tenés canales favoritos.",
                                color = Color.White.copy(alpha = 0.75f),
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }

                    } else {

                        val chans = current.favoriteChannels

                        // Keys come from streamId, so a card keeps its identity when favorites
                        // reorder, and LazyList rejects duplicate keys. The null content type puts
                        // every card in one reuse pool. Example: on TV with firstRow
                        // "favoriteChannels", card 0 is highlighted until userInteracted.value
                        // turns true, and cards 1 and up never are.
                        items(
                            count = chans.size,

                            key = { index ->

                                chans[index].streamId
                            },

                            contentType = {
                                null
                            },

                            itemContent = { index ->

                                val ch = chans[index]

                                val isHighlightedFavorite =

                                    isTv &&
                                            firstRow == "favoriteChannels" &&
                                            index == 0 &&
                                            !userInteracted.value

                                ChannelCard(
                                    title = ch.name,

                                    logoUrl = ch.streamIcon,

                                    isHighlighted =
                                        isHighlightedFavorite,

                                    onClick = {

                                        onPlayChannel(
                                            ch.streamId,
                                            ch.name
                                        )
                                    }
                                )
                            }
                        )
                    }
                }
            }

        // HomeRow receives the remembered builder, so it sees the same instance across
        // recompositions until one of the remember keys changes.
        HomeRow(
            title = strings.homeFavoriteChannels,
            content = content
        )
    }
}
