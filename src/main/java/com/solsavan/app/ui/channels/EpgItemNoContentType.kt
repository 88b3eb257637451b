/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.solsavan.app.ui.channels

internal object EpgItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
