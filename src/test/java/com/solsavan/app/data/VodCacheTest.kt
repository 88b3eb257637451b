/*
 * Saves a movie catalogue through VodCache, reads it back equal, and shows that its validity is
 * judged by the age of the vod_movies.json file in the cache directory, not by anything stored
 * inside it.
 */
package com.solsavan.app.data

import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.cache.VodCache
import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.data.xtream.XtreamVodStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodCacheTest {
    private val app = ApplicationProvider.getApplicationContext<TopPlayerApp>()

    @Test
    fun moviesRoundTripAndExpireAfterSixHours() = runBlocking {
        val cache = VodCache(app)
        val cats = listOf(XtreamVodCategory("1", "Acción"))
        val stream = XtreamVodStream(7, "Matrix", "http://img/7.jpg", 8.5f, 1700000000L, "1", "mkv")
        // saveMovies reports the outcome as a Result instead of throwing.
        assertTrue(cache.saveMovies(cats, listOf(stream)).isSuccess)
        assertTrue(cache.isMoviesCacheValid())
        // Categories and streams come back as a pair equal to what was saved, field by field.
        assertEquals(cats to listOf(stream), cache.loadMovies())

        // Backdating the file's modified time to one second past MAX_AGE_MS is enough to make the
        // cache invalid.
        File(app.cacheDir, "vod_movies.json").setLastModified(System.currentTimeMillis() - VodCache.MAX_AGE_MS - 1000)
        assertFalse(cache.isMoviesCacheValid())
    }
}
