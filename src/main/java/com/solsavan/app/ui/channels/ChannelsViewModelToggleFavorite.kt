/*
 * Function object that passes a stream id to toggleFavorite on the view model.
 */
package com.solsavan.app.ui.channels

internal class ChannelsViewModelToggleFavorite(
    private val receiver: ChannelsViewModel,
) : (Int) -> Unit {
    override fun invoke(streamId: Int) {
        receiver.toggleFavorite(streamId)
    }
}
