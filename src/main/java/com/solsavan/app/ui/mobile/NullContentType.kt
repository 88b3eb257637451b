/*
 * Content-type lambda that returns null for every item.
 */
package com.solsavan.app.ui.mobile

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
