package com.solsavan.app.ui.vodplayer

// Kuyrukta seçilen öğenin gerçek dizinini onPick'e iletir.
internal class QueuePickAction(
    private val onPick: (Int) -> Unit,
    private val realIdx: Int,
) : () -> Unit {
    /**
     * The index is fixed at construction, so later list changes don't alter what is picked.
     */
    override fun invoke() = onPick(realIdx)
}
