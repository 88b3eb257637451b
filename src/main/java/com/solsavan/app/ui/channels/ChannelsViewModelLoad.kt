/*
 * Function object that runs load on the view model when invoked.
 */
package com.solsavan.app.ui.channels

internal class ChannelsViewModelLoad(
    private val receiver: ChannelsViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.load()
    }
}
