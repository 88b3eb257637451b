/*
 * Plain JUnit checks, without Robolectric, of the two shared playback cursors: VodPlaylist over
 * episodes and PlayerState over live channels. Both stop at their ends rather than wrap, and both
 * give null when they have nothing.
 */
package com.solsavan.app.data.player

import com.solsavan.app.data.xtream.XtreamLiveStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class PlaybackListsTest {
    @Test
    fun vodPlaylistStopsAtItsEnds() {
        VodPlaylist.clear()
        assertFalse(VodPlaylist.hasNext() || VodPlaylist.hasPrevious())
        // After clear the index is 0, so the first next() gives the second episode.
        VodPlaylist.episodes = (1..3).map { VodPlaylist.Ep("u$it", "E$it", null, episode = it) }
        assertEquals("E2", VodPlaylist.next()!!.name)
        assertEquals("E3", VodPlaylist.next()!!.name)
        assertNull(VodPlaylist.next())
        // at() out of range gives null; at(0) also moves the cursor, so previous() afterwards
        // gives null.
        assertNull(VodPlaylist.at(3))
        assertEquals("E1", VodPlaylist.at(0)!!.name)
        assertNull(VodPlaylist.previous())
        // an index left past the end of a shorter list does not step back into it
        VodPlaylist.index = 5
        assertFalse(VodPlaylist.hasPrevious())
        VodPlaylist.clear()
    }

    @Test
    fun playerStateMovesWithinItsChannels() {
        PlayerState.streams = (1..2).map { XtreamLiveStream(it, "C$it", null, null, null) }
        PlayerState.currentIndex = 0
        // goPrev at the first channel stays at 0, and goNext at the last stays at 1.
        PlayerState.goPrev()
        assertEquals(0, PlayerState.currentIndex)
        PlayerState.goNext(); PlayerState.goNext()
        assertEquals(1, PlayerState.currentIndex)
        assertEquals("C1", PlayerState.prevStream!!.name)
        assertNull(PlayerState.nextStream)
        PlayerState.streams = emptyList()
        // With no channels, the current stream is null and there is no next one.
        assertNull(PlayerState.currentStream)
        assertFalse(PlayerState.hasNext)
    }
}
