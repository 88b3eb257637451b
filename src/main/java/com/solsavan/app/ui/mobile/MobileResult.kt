/*
 * One display entry with id, name, optional image and its own click action.
 */
package com.solsavan.app.ui.mobile

internal data class MobileResult(
    val id: Int,
    val name: String,
    val img: String?,
    val onClick: () -> Unit,
)
