/*
 * Shared channel-list state: callers set creds and streams, and the position in streams is exposed
 * both as a plain property and as a StateFlow so observers see every change. Neighbour lookups
 * return null out of range, and goNext and goPrev move only inside the list.
 */
package com.solsavan.app.data.player

import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamLiveStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Stato globale del player live.
 * Permette navigazione prev/next tra i canali della lista corrente.
 */
object PlayerState {
    var creds: XtreamCredentials? = null
    var streams: List<XtreamLiveStream> = emptyList()

    private val _currentIndex = MutableStateFlow(0)
    val currentIndexFlow: StateFlow<Int> = _currentIndex
    /**
     * The setter has no bounds check, and an index outside streams makes currentStream null.
     */
    var currentIndex: Int
        get() = _currentIndex.value
        set(value) { _currentIndex.value = value }

    val currentStream: XtreamLiveStream? get() = streams.getOrNull(currentIndex)
    val prevStream: XtreamLiveStream? get() = streams.getOrNull(currentIndex - 1)
    val nextStream: XtreamLiveStream? get() = streams.getOrNull(currentIndex + 1)
    val hasPrev: Boolean get() = currentIndex > 0
    /**
     * For an empty list size - 1 is -1, so hasNext is false.
     */
    val hasNext: Boolean get() = currentIndex < streams.size - 1

    fun goNext() { if (hasNext) currentIndex++ }
    fun goPrev() { if (hasPrev) currentIndex-- }
}
