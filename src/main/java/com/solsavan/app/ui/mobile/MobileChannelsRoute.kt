/*
 * The phone Channels tab, driven by the same ChannelsViewModel the TV app uses. Until that state
 * is Ready, it shows a spinner and composes nothing else. It then works out the adult category ids
 * from the categories and removes them from both the category chips and the channel list. A chip
 * tap changes the view model's selected category. The list shows the view model's filtered streams
 * minus adult ones, with each row's favourite flag and current EPG taken from the same Ready
 * state.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solsavan.app.data.parental.ParentalStore
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.channels.CategoryItem
import com.solsavan.app.ui.channels.ChannelItem
import com.solsavan.app.ui.channels.ChannelsUiState
import com.solsavan.app.ui.channels.ChannelsViewModel
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.LocalStrings

/**
 * Channels tab: the TV app's ChannelsViewModel, categories in a row above the channel list.
 * A tap plays the channel; a long press toggles the favourite. Adult categories stay out.
 */
@Composable
fun MobileChannelsRoute(creds: XtreamCredentials, onPlayChannel: (Int, String) -> Unit) {
    val strings = LocalStrings.current
    // With no key, the instance held by the owner is reused. The credentials are captured only
    // when it is first created.
    val vm = viewModel { ChannelsViewModel(creds) }
    val state by vm.state.collectAsState()
    val ready = state as? ChannelsUiState.Ready
    if (ready == null) {
        Box(Modifier.fillMaxSize().background(BgBase), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Accent, strokeWidth = 3.dp)
        }
        // The early return means nothing below composes until the state is Ready.
        return
    }
    // Recomputed only when the categories list changes, not on each recomposition.
    val adultIds = remember(ready.categories) { ParentalStore.adultCategoryIds(ready.categories) }
    val categories = ready.categories.filter { it.id !in adultIds }
    // The adult filter is applied on top of whatever the view model put in filtered, so a stream
    // in an adult category never shows, whichever chip is active.
    val streams = ready.filtered.filter { it.categoryId !in adultIds }

    Column(Modifier.fillMaxSize().background(BgBase)) {
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The "all" chip is selected when no category id is set, and tapping it clears the
            // selection.
            item { CategoryItem(strings.all, ready.selectedCategoryId == null, null, {}, {}) { vm.selectCategory(null) } }
            // Keyed by category id, so the ids must be unique.
            items(categories, key = { it.id }) { c ->
                CategoryItem(c.name, ready.selectedCategoryId == c.id, null, {}, {}) { vm.selectCategory(c.id) }
            }
        }
        LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Tap and double tap share the same play action, so either one plays the channel. No
            // row is ever marked selected on the phone.
            items(streams, key = { it.streamId }) { s ->
                val play = { onPlayChannel(s.streamId, s.name) }
                ChannelItem(
                    stream = s, isSelected = false, isFav = s.streamId in ready.favorites,
                    nowPlaying = ready.currentEpg(s.streamId),
                    onTap = play, onDoubleTap = play,
                    onFavoriteToggle = { vm.toggleFavorite(s.streamId) }, onFocus = {},
                )
            }
        }
    }
}
