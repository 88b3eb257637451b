/*
 * No-argument callback that passes a fixed stream id to onFavoriteToggle when invoked.
 */
package com.solsavan.app.ui.channels

private class ChannelFavoriteToggleAction(
    private val onFavoriteToggle: (Int) -> Unit,
    private val streamId: Int
) : () -> Unit {
    override fun invoke() {
        onFavoriteToggle(streamId)
    }
}
