/*
 * Suspends while the requester scrolls its attached item into the visible area.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.relocation.BringIntoViewRequester

private suspend fun bringChannelItemIntoView(requester: BringIntoViewRequester) {
    requester.bringIntoView()
}
