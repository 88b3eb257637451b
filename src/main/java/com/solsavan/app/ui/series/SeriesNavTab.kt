/*
 * Holds a tab's label and route as an immutable pair of strings.
 */
package com.solsavan.app.ui.series

internal data class SeriesNavTab(val label: String, val route: String)
