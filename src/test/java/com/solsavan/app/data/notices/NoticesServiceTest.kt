/*
 * Fetches the notices through NoticesService from the local server and checks that only the active
 * ones arrive, in order, with every field mapped.
 */
package com.solsavan.app.data.notices

import com.solsavan.app.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticesServiceTest {
    @Test
    fun fetchesActiveNotices() = runBlocking {
        TestServer.start()
        val notices = NoticesService.fetchActive()
        assertEquals(listOf("n1", "n2"), notices.map { it.id })
        // The fields map in order: id, kind, title, body, link, link label and a flag that is
        // false here.
        assertEquals(
            AppNotice("n2", "maintenance", "Mantenimiento", "El servicio se detendrá el domingo de 3:00 a 4:00.",
                "https://status.example", "Ver estado", false),
            notices[1],
        )
    }
}
