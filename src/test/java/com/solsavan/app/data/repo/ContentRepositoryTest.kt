/*
 * Loads the whole catalogue with ContentRepository.preload from the local server and checks how
 * live, VOD and series are grouped and which item is featured. Then clear empties the state, and a
 * refused login leaves it unloaded.
 */
package com.solsavan.app.data.repo

import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.TestServer
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.xtream.XtreamCredentials
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<TopPlayerApp>()
    private val base = TestServer.start()

    @Test
    fun preloadGroupsCatalogueAndClearDropsIt() = runBlocking {
        ContentRepository.preload(app, XtreamCredentials(base, "demo", "demo123"))
        assertTrue(ContentRepository.loaded)
        // All six live streams are kept, across every category.
        assertEquals(6, ContentRepository.live.value!!.streams.size)

        val vod = ContentRepository.vod.value!!
        // the empty "Documentales" gets no row; the uncategorised film is only in latest
        assertEquals(listOf("10", "11"), vod.categories.map { it.id })
        // Within a category the films keep the order checked here, which differs from the API's
        // listing order.
        assertEquals(listOf(1002, 1001, 1003), vod.byCategory["10"]!!.map { it.streamId })
        assertEquals(listOf(1006, 1004, 1002, 1001, 1005, 1003), vod.latest.map { it.streamId })
        // The featured film is 1003, which is also the last entry in its category and in latest.
        assertEquals(1003, vod.featured!!.streamId)

        val series = ContentRepository.series.value!!
        assertEquals(listOf(2002, 2001), series.byCategory["20"]!!.map { it.seriesId })
        // the best rated series (2003) has no cover, so it cannot be featured
        assertEquals(2001, series.featured!!.seriesId)

        // clear resets both the VOD value and the loaded flag.
        ContentRepository.clear()
        assertNull(ContentRepository.vod.value)
        assertFalse(ContentRepository.loaded)
    }

    @Test
    fun refusedLineLeavesLiveNotLoaded() = runBlocking {
        ContentRepository.clear()
        // With a refused password, nothing is loaded and live stays null.
        ContentRepository.preload(app, XtreamCredentials(base, "demo", "wrong"))
        assertFalse(ContentRepository.loaded)
        assertNull(ContentRepository.live.value)
    }
}
