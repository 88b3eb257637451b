/*
 * Checks that profile changes made through WatchProfileStore reach the server. The store works in
 * the background, so each step polls with waitFor, and a profile counts as saved only once its id
 * no longer starts with "local-". A second account key then shows the server's list, confirming
 * the rename and the removal.
 */
package com.solsavan.app.data.profile

import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.TestServer
import com.solsavan.app.data.auth.AppAuthService
import com.solsavan.app.data.auth.AppLoginResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProfileStoreTest {
    /**
     * Polls every 50 ms and fails after 10 s.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(50)
        }
    }

    /**
     * Ids starting with "local-" are skipped, so this returns an id only once the profile carries
     * another one.
     */
    private fun confirmedId(name: String) =
        WatchProfileStore.profiles.value.firstOrNull { it.name == name && !it.id.startsWith("local-") }?.id

    @Test
    fun addRenameAndRemoveReachTheServer() {
        TestServer.start()
        val token = (runBlocking { AppAuthService.login("ana", "ana456") } as AppLoginResult.Success).token
        val store = WatchProfileStore
        store.init(ApplicationProvider.getApplicationContext())
        // ana's account starts with profile "ana-1" on the server; it shows once the fresh list has come
        store.configure("ana", token)
        waitFor("server list") { store.profiles.value.any { it.id == "ana-1" } }
        // nanoTime keeps the names unique, so profiles left on the server by earlier runs cannot
        // match.
        val (kids, guest) = "Kids-${System.nanoTime()}" to "Guest-${System.nanoTime()}"
        store.add(kids, 3)
        waitFor("id of $kids") { confirmedId(kids) != null }
        store.add(guest, 1)
        waitFor("id of $guest") { confirmedId(guest) != null }
        val kidsId = confirmedId(kids)!!
        val guestId = confirmedId(guest)!!
        // Both calls use ids already confirmed, since a rename or removal needs the server's id.
        store.update(kidsId, "Peques", 4)
        store.remove(guestId)

        // Another account key has no cache, so what shows there is the server's list.
        store.configure("check-$token", token)
        waitFor("changes on the server") {
            // Each poll asks for the list again, since a single fetch could come before the
            // changes land.
            store.refresh()
            Thread.sleep(100)
            val list = store.profiles.value
            list.any { it.id == "ana-1" } && list.none { it.id == guestId } && WatchProfile(kidsId, "Peques", 4) in list
        }
    }
}
