/*
 * Shows the recently watched channels as a titled horizontal row inside a lazy-list item, with one
 * ChannelCard per channel. Tapping a card passes that channel's stream id and name to
 * onPlayChannel.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.ui.theme.AppStrings

private class RecentChannelsItem(
    private val s: AppStrings,
    private val recentChannels: State<List<RecentChannelsStore.RecentChannel>>,
    private val onPlayChannel: (cid: Int, name: String) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CarouselSection(title = s.homeRecentlyWatched) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Reading recentChannels.value here makes the row recompose whenever the stored
                // list changes. Keying by streamId ties each card to its channel when the list
                // reorders. Compose requires these keys to be unique, so two entries with the same
                // streamId would throw.
                items(
                    recentChannels.value, key = { it.streamId }
                ) { ch ->
                    ChannelCard(
                        channel = ch,
                        onClick = { onPlayChannel(ch.streamId, ch.name) }
                    )
                }
            }
        }
    }
}
