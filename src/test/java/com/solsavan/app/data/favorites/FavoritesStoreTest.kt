package com.solsavan.app.data.favorites

import androidx.test.core.app.ApplicationProvider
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
        fav.toggle(101); fav.toggle(102); fav.toggle(101)
        assertEquals(setOf(102), fav.favorites.value)

        fav.setProfile("p2")
        assertEquals(emptySet<Int>(), fav.favorites.value)
        fav.setService("other-$svc")
        fav.setProfile("p1")
        assertEquals(emptySet<Int>(), fav.favorites.value)

        fav.setService(svc)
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
        assertEquals(setOf(7), fav.favorites.value)
    }
}
