/*
 * One search result with id, name, optional image and click handler.
 */
package com.solsavan.app.ui.search

internal data class Res(val id: Int, val name: String, val img: String?, val onClick: () -> Unit)
