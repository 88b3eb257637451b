/*
 * Turns an index into a key by applying key to items[index].
 */
package com.solsavan.app.ui.channels

private class EpgItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
