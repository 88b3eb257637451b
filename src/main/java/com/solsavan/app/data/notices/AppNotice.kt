/*
 * Holds one server notice as NoticesService parses it from the notices endpoint.
 */
package com.solsavan.app.data.notices

data class AppNotice(
    val id: String,
    val type: String,
    val title: String,
    val message: String,
    val actionUrl: String,
    val actionLabel: String,
    val blocking: Boolean
)
