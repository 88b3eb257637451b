/*
 * Key function that returns null for every item, whatever it is given.
 */
package com.solsavan.app.ui.player

object EpgPanelNullKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
