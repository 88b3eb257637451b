package com.solsavan.app.ui.mobile

/**
 * One hero page; imageUrl is nullable, so users must handle items without an image.
 */
internal data class HeroItem(
    val name: String, val imageUrl: String?, val type: String,
    val id: Int, val ext: String,
)
