/*
 * Builds the home screen's trending row. Content gives HomeRow a remembered lazy-list builder that
 * emits one channel card per entry of s.trendingLive, each shown with the shared s.epgNow data. On
 * TV, the first card asks for initial focus only while this is the first row and the user has not
 * yet interacted.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solsavan.app.ui.theme.AppStrings

/** Trending row content of the home screen. */
internal class TrendingRowContent(
  private val strings: AppStrings,
  private val s: HomeUiState.Ready,
  private val firstRow: String,
  private val onPlayChannel: (Int, String) -> Unit,
  private val isTv: Boolean,
  private val userInteracted: MutableState<Boolean>,
) {
  @Composable
  fun Content() {
    HomeRow(
      title = strings.homeTrendingNow,
      content =
        remember<LazyListScope.() -> Unit>(s, firstRow, onPlayChannel) {
          {
            itemsIndexed(s.trendingLive, key = { _, it -> it.itemId }) { i, item ->
              val epgNow = s.epgNow
              // Only the first trending item on TV takes initial focus, until the user interacts
              val isFirstFocusTarget =
                isTv && firstRow == "trending" && i == 0 && !userInteracted.value
              // itemId is a string. "42" plays channel 42 with the item's name, while a value that
              // does not parse as an Int, such as "abc", makes the click do nothing.
              val onClick =
                remember<() -> Unit>(item, onPlayChannel) {
                  { item.itemId.toIntOrNull()?.let { onPlayChannel(it, item.name) } }
                }
              TrendingChannelCard(
                item = item,
                epgNow = epgNow,
                onClick = onClick,
                requestInitialFocus = isFirstFocusTarget,
              )
            }
          }
        },
    )
  }
}
