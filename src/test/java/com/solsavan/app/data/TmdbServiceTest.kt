/*
 * Exercises TmdbService against the local server: a poster lookup by a release name, its memory
 * and disk caches, trailer key ordering by language and kind, and the choice of trailer stream.
 * The poster test switches the TMDB address between the server and a dead port, and it clears the
 * private cache fields by reflection, so each step shows which layer answered.
 */
package com.solsavan.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.TestServer
import com.solsavan.app.data.tmdb.TmdbService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmdbServiceTest {
    /**
     * Starting the server also sets "topplayer.tmdb.api" to base plus "/3", which the poster test
     * later restores.
     */
    private val base = TestServer.start()

    @Test
    fun posterIsFoundThenServedFromMemoryAndDiskCache() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val poster = "$base/t/p/w342/reloaded604.jpg"
        // The year and the bracketed quality tag in the name must still lead to the poster, at the
        // w342 size.
        assertEquals(poster, TmdbService.findPosterUrl(app, "Matrix Reloaded (2003) [FHD]", false))

        System.setProperty("topplayer.tmdb.api", "http://127.0.0.1:1")  // TMDB out of reach from here on
        // "Matrix Reloaded" must hit the entry cached for the longer name, so the cache key is
        // built from the cleaned title.
        assertEquals(poster, TmdbService.findPosterUrl(app, "Matrix Reloaded", false))
        // a fresh start: empty memory, the file on disk answers
        TmdbService::class.java.getDeclaredField("posterCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // With the loaded flag reset, the next lookup reads the cache file again rather than
        // trusting the empty map.
        TmdbService::class.java.getDeclaredField("posterCacheLoaded").apply { isAccessible = true }.setBoolean(null, false)
        assertEquals(poster, TmdbService.findPosterUrl(app, "Matrix Reloaded 1080p", false))

        // a look-up that failed is not remembered: once TMDB answers again, the poster comes
        assertEquals(null, TmdbService.findPosterUrl(app, "Inception", false))
        System.setProperty("topplayer.tmdb.api", "$base/3")
        assertEquals("$base/t/p/w342/inception27205.jpg", TmdbService.findPosterUrl(app, "Inception", false))
    }

    @Test
    fun trailerKeysComeInRequestedLanguageThenEnglishTrailersFirst() = runBlocking {
        // Spanish videos come first, trailer before teaser; then English, with the trailer ahead
        // of the featurette.
        assertEquals(
            listOf("mtxEsTrailer", "mtxEsTeaser", "mtxEnTrailer", "mtxEnFeature"),
            TmdbService.findTrailerKeys("4K | The Matrix (1999) ESP", "es-ES"),
        )
    }

    @Test
    fun trailerStreamIsTheBestMp4ElseHls() = runBlocking {
        assertEquals("$base/media/mtxEsTrailer/720.mp4", TmdbService.getTrailerStreamUrl("mtxEsTrailer"))
        // When a key has no MP4 on the server, the HLS master playlist is returned instead.
        assertEquals("$base/media/mtxEsTeaser/master.m3u8", TmdbService.getTrailerStreamUrl("mtxEsTeaser"))
    }
}
