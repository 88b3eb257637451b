/*
 * Calls XtreamApi against the local server for live categories, streams and short EPG, films,
 * series and seasons. A wrong password gives empty or null results. An https address served by a
 * plain-http socket gives nothing, since the request is not retried over http, which would return
 * the "Clear" category. The last test checks that the user and password go into URLs whole even
 * with reserved characters.
 */
package com.solsavan.app.data.xtream

import com.solsavan.app.TestServer
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamApiTest {
    private val base = TestServer.start()
    /**
     * The same credentials serve every test except the wrong-password and TLS ones.
     */
    private val api = XtreamApi(XtreamCredentials(base, "demo", "demo123"))

    @Test
    fun liveCategoriesStreamsAndShortEpg() = runBlocking {
        assertEquals(listOf("Noticias", "Deportes", "Adultos +18"), api.getLiveCategories().map { it.name })
        // Passing a category id limits the streams to it; with no argument all six come back.
        val sports = api.getLiveStreams("2")
        assertEquals(listOf(201, 202, 203), sports.map { it.streamId })
        assertEquals(6, api.getLiveStreams().size)

        // The second argument caps the entries: three asked, three returned.
        val epg = api.getShortEpg(101, 3)
        assertEquals(3, epg.size)
        val now = System.currentTimeMillis() / 1000
        // The first entry is the one on air now, and each entry starts when the one before it
        // stops.
        assertTrue(epg[0].nowPlaying && epg[0].startTimestamp <= now && now < epg[0].stopTimestamp)
        assertEquals(epg[0].stopTimestamp, epg[1].startTimestamp)
        // base64 titles are decoded and their entities unescaped
        assertTrue(epg.map { it.title }.containsAll(listOf("Telediario", "El Tiempo", "Debate & Opinión")))
        // A channel with no guide gives an empty list.
        assertEquals(emptyList<XtreamEpgEntry>(), api.getShortEpg(203))
    }

    @Test
    fun vodAndSeries() = runBlocking {
        assertEquals(listOf("10", "11", "12"), api.getVodCategories().map { it.id })
        val comedy = api.getVodStreams("11")
        assertEquals(listOf(1004, 1005), comedy.map { it.streamId })
        // All seven fields of the stream are mapped, including rating, added timestamp and
        // container extension.
        assertEquals(XtreamVodStream(1005, "Boda Sorpresa", "$base/img/m1005.jpg", 7.1f, 1716000000L, "11", "mkv"), comedy[1])
        val info = api.getVodInfo(1001)!!
        // The year stays a string, and the duration is in seconds.
        assertEquals("2021" to 6420L, info.year to info.durationSecs)
        assertEquals("$base/img/b1001.jpg", info.backdropUrl)

        assertEquals(listOf("Drama", "Animación"), api.getSeriesCategories().map { it.name })
        val drama = api.getSeries("20")
        assertEquals(listOf(2001, 2002), drama.map { it.seriesId })
        assertEquals("2019" to 8.1f, drama[0].releaseDate to drama[0].rating)
        val seasons = api.getSeriesInfo(2001)!!.seasons
        // Episodes are grouped by season number, each group in the server's order.
        assertEquals(setOf(1, 2), seasons.keys)
        assertEquals(listOf(30004, 30005), seasons[2]!!.map { it.id })
        assertEquals("mkv", seasons[2]!![0].containerExtension)
    }

    @Test
    fun wrongPasswordGivesNothing() = runBlocking {
        val bad = XtreamApi(XtreamCredentials(base, "demo", "nope"))
        // A refused login gives an empty list and null, not an exception.
        assertEquals(emptyList<XtreamCategory>(), bad.getLiveCategories())
        assertEquals(null, bad.getVodInfo(1001))
    }

    @Test
    fun aTlsFailureIsNotRetriedOverPlainHttp() = runBlocking {
        // a port that answers every request in plain http with one category, so the TLS handshake fails at once
        val port = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { server ->
            thread(isDaemon = true) {
                // Each connection gets one read of the request and then the same fixed 200
                // response.
                while (true) server.accept().use {
                    it.getInputStream().read(ByteArray(8192))
                    val body = """[{"category_id":"1","category_name":"Clear"}]"""
                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.length}\r\nConnection: close\r\n\r\n$body".toByteArray())
                }
            }
        }.localPort
        val https = XtreamApi(XtreamCredentials("https://127.0.0.1:$port", "demo", "demo123"))
        // Had the call fallen back to plain http, this would hold the "Clear" category.
        assertEquals(emptyList<XtreamCategory>(), https.getLiveCategories())
        // runCatching turns a throw into null, so the call may either throw or return null, but
        // never a list.
        assertEquals(null, runCatching { https.getLiveStreams() }.getOrNull())
    }

    @Test
    fun reservedCharactersInTheLoginReachThePanelWhole() {
        val creds = XtreamCredentials(base, "ana maría", "a&b#c+d=e?")
        val url = creds.playerApiUrl("get_live_categories").toHttpUrl()
        // The query parameters decode back to the exact user and password, including the space,
        // "&", "#", "+", "=" and "?".
        assertEquals(listOf("ana maría", "a&b#c+d=e?", "get_live_categories"),
            listOf("username", "password", "action").map { url.queryParameter(it) })
        // The stream URL path is "movie", the user, the password and then the id with its
        // extension, each kept as one segment.
        assertEquals(listOf("movie", "ana maría", "a&b#c+d=e?", "1001.mp4"), creds.vodStreamUrl(1001, "mp4").toHttpUrl().pathSegments)
    }
}
