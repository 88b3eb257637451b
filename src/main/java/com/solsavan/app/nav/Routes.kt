/*
 * Holds the string names of navigation destinations, so each route is spelled once and referenced
 * by constant instead of by repeated literals.
 */
package com.solsavan.app.nav

object Routes {
    /**
     * Each value is a compile-time constant that gets inlined where it is used, so changing a
     * string only takes effect in callers that are recompiled.
     */
    const val STARTUP = "startup"
    const val PROFILES = "profiles"
    const val ADD_PROFILE = "add_profile"
    const val MODE_SELECTION = "mode_selection"
    const val LANGUAGE_SELECTION = "language_selection"
    /**
     * Kept as text distinct from LANGUAGE_SELECTION, since routes matched by string need different
     * values to be told apart.
     */
    const val LANGUAGE_SELECTION_BACK = "language_selection_back"
    const val HOME = "home"
    const val CHANNELS = "channels"
    const val MOVIES = "movies"
    const val SERIES = "series"
    const val SEARCH = "search"
    const val SETTINGS = "settings"
    const val PLAYER = "player"
    const val VOD_PLAYER = "vod_player"
    const val MOBILE = "mobile"
}
