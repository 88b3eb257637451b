package com.solsavan.app.ui.startup

/**
 * Reordering the entries changes their ordinals and compareTo results.
 */
internal enum class Step {
    INSTALL,
    TOP_CONNECTION,
    LOADING,
    NOTICES,
}
