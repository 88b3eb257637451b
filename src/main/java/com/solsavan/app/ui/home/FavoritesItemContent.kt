/*
 * Draws one favorite channel card inside an indexed lazy list, working straight on the Composer.
 * It looks up the channel by index, reads epgNow from homeState, and remembers a click handler
 * that plays the channel by streamId and name. These values are passed to ChannelFavCard. Only the
 * card at index 0 can request initial focus, and only on TV when favorites is the first row and
 * the user has not interacted yet.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.solsavan.app.data.xtream.XtreamLiveStream

class FavoritesItemContent(
    private val items: List<XtreamLiveStream>,
    private val homeState: HomeUiState,
    private val onPlayChannel: (Int, String) -> Unit,
    private val isTv: Boolean,
    private val firstRow: String,
    private val userInteracted: MutableState<Boolean>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C214@10657L26:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller has not already said whether scope and index changed, the composer is
        // asked, and the answer is folded into dirty so the skip check below sees both.
        if ((changed and 0b0110) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0b00110000) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Runs the body unless dirty reports no change and the composer agrees to skip.
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val ch = items[index]
            composer.startReplaceGroup(-641064890)
            // The cast throws ClassCastException if homeState is not HomeUiState.Ready.
            val epgNow = (homeState as HomeUiState.Ready).epgNow
            composer.startReplaceGroup(1780442298)
            // The handler is rebuilt when the callback or the channel changes, so a different
            // channel at the same index never plays the previous stream.
            val invalid = composer.changed(onPlayChannel) or composer.changed(ch)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { onPlayChannel(ch.streamId, ch.name) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            (@Composable { ChannelFavCard(ch, epgNow, onClick, isTv && firstRow == "favorites" && index == 0 && !userInteracted.value) } as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
