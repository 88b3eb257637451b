/*
 * Checks four shared pieces against real app storage under Robolectric: a crash is appended to a
 * log file in the app's files directory; plays reported to the trending server are ranked per
 * service and split by type; the app mode stays null until one is stored; and the stored language
 * picks which text set is used. The trending test starts the server through TestServer before
 * reporting, and every other test works only on the app context.
 */
package com.solsavan.app

import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.data.config.AppModeStore
import com.solsavan.app.data.crash.CrashReporter
import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.ui.theme.AppLanguage
import com.solsavan.app.ui.theme.stringsForLanguage
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPiecesTest {
    private val app = ApplicationProvider.getApplicationContext<TopPlayerApp>()

    @Test
    fun crashReportIsKeptAndReadBack() {
        // The kept line has the tag in brackets, the exception's class and message, then " | " and
        // the extra detail.
        CrashReporter.log(app, "load-live", IllegalStateException("panel down"), "service=panel.tv")
        val kept = File(app.filesDir, "crash_reports.log").readText()
        assertTrue(kept, kept.contains("[load-live] java.lang.IllegalStateException: panel down | service=panel.tv"))
    }

    @Test
    fun trendingRanksReportedPlaysPerService() = runBlocking {
        // Points the trending address at the local server, so every report and read below goes to
        // it.
        TestServer.start()
        TrendingService.report("trend.tv", "movie", "7", "Matrix", "http://img/7.jpg")
        // "9" is reported twice and "7" once, so "9" must rank first; "other.tv" is a different
        // service and must not appear in trend.tv's list.
        repeat(2) { TrendingService.report("trend.tv", "movie", "9", "Alien", null) }
        TrendingService.report("trend.tv", "live", "3", "News 24", null)
        TrendingService.report("other.tv", "movie", "1", "Heat", null)
        val trending = TrendingService.getTrending("trend.tv")!!
        assertEquals(listOf("9", "7"), trending.movies.map { it.itemId })
        // The image given with the first report of "7" is kept and returned with its entry.
        assertEquals("http://img/7.jpg", trending.movies[1].image)
        // Reports are split by their type: "live" plays land in live and not in movies, and with
        // no "series" reports that list is empty.
        assertEquals(listOf("News 24"), trending.live.map { it.name })
        assertTrue(trending.series.isEmpty())
    }

    @Test
    fun modeIsNullUntilChosen() = runBlocking {
        assertNull(AppModeStore.getMode(app).first())
        AppModeStore.setMode(app, "mobile")
        assertEquals("mobile", AppModeStore.getMode(app).first())
    }

    @Test
    fun chosenLanguageSwitchesTheTexts() = runBlocking {
        // With nothing stored, the language flow gives the default set, whose home label is
        // "Inicio".
        assertEquals("Inicio", stringsForLanguage(LanguageStore.flow(app).first()).navHome)
        LanguageStore.set(app, AppLanguage.FR)
        assertEquals("Accueil", stringsForLanguage(LanguageStore.flow(app).first()).navHome)
        assertEquals("Home", stringsForLanguage(AppLanguage.EN).navHome)
    }
}
