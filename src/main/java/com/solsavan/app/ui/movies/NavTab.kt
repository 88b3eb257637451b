/*
 * Pairs a tab's display label with its navigation route string.
 */
package com.solsavan.app.ui.movies

private data class NavTab(val label: String, val route: String)
