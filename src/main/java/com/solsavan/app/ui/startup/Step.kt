package com.solsavan.app.ui.startup

/**
 * Private at top level, so only this file can use it. Reordering the entries changes their
 * ordinals and compareTo results.
 */
internal enum class Step {
    INSTALL,
    TOP_CONNECTION,
    LOADING,
    NOTICES,
}
