/*
 * Drives the FavoritesStore singleton, whose favourites are kept per service and profile pair in
 * files under the app's files directory. The service names carry nanoTime, so files left by
 * earlier runs never match. The last test resets private fields by reflection so that init and the
 * empty setters behave as in a fresh process.
 */
package com.solsavan.app.data.favorites

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesStoreTest {
    @Test
    fun favouritesArePerServiceAndProfileAndPersist() {
        val fav = FavoritesStore
        fav.init(ApplicationProvider.getApplicationContext())
        val svc = "tv-${System.nanoTime()}.example:8080"
        fav.setService(svc)
        fav.setProfile("p1")
        // Toggling 101 twice removes it again, so only 102 stays.
        fav.toggle(101); fav.toggle(102); fav.toggle(101)
        assertEquals(setOf(102), fav.favorites.value)

        fav.setProfile("p2")
        // Each profile has its own set, as does each service for the same profile.
        assertEquals(emptySet<Int>(), fav.favorites.value)
        fav.setService("other-$svc")
        fav.setProfile("p1")
        assertEquals(emptySet<Int>(), fav.favorites.value)

        fav.setService(svc)
        // Returning to the first service and profile brings back the set saved for that pair.
        assertEquals(setOf(102), fav.favorites.value)
        assertEquals(true, fav.isFavorite(102))
    }

    @Test
    fun newServiceStartsFromProfileOnlyFavourites() {
        val fav = FavoritesStore
        fav.init(ApplicationProvider.getApplicationContext())
        fav.setService("")
        fav.setProfile("solo-${System.nanoTime()}")
        fav.toggle(7)
        fav.setService("new-${System.nanoTime()}")
        // A service with no set of its own starts from what the profile holds under the empty
        // service.
        assertEquals(setOf(7), fav.favorites.value)
    }

    @Test
    fun aFreshStartOnTheInitialKeysLoadsAndSavesTheirFile() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The empty service with the default profile reads and writes this file.
        File(app.filesDir, "favorites_default.json").writeText("[9]")
        // the store as a new process holds it: no file, the initial keys
        listOf("file" to null, "serviceKey" to "", "profileKey" to "default").forEach { (name, value) ->
            FavoritesStore::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        FavoritesStore.init(app)
        FavoritesStore.setService("")
        FavoritesStore.setProfile("")
        // Both setters received empty values, yet the set is loaded from favorites_default.json.
        assertEquals(setOf(9), FavoritesStore.favorites.value)
        FavoritesStore.toggle(10)
        // Each toggle writes the file at once, as a JSON array in the order added.
        assertEquals("[9,10]", File(app.filesDir, "favorites_default.json").readText())
    }
}
