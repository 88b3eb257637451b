/*
 * Checks the PIN rules of ParentalStore, which keeps its PIN across init calls, and the name rule
 * that marks categories as adult.
 */
package com.solsavan.app.data.parental

import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.data.xtream.XtreamCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentalStoreTest {
    @Test
    fun pinRules() {
        ParentalStore.init(ApplicationProvider.getApplicationContext())
        // With no PIN set, "0000" is accepted.
        assertTrue(ParentalStore.check("0000"))
        // A PIN this short is ignored and the old one stays.
        ParentalStore.setPin("12")
        assertEquals("0000", ParentalStore.pin.value)
        // Non-digits are dropped and the rest cut to eight digits: "12-34-56-78-9" becomes
        // "12345678".
        ParentalStore.setPin("12-34-56-78-9")
        assertEquals("12345678", ParentalStore.pin.value)
        ParentalStore.setPin("4321")
        // Initialising again reads the stored PIN back, and the old "0000" no longer passes.
        ParentalStore.init(ApplicationProvider.getApplicationContext())
        assertTrue(ParentalStore.check("4321"))
        assertFalse(ParentalStore.check("0000"))
    }

    @Test
    fun adultCategoriesByName() {
        val cats = listOf(XtreamCategory("1", "Noticias"), XtreamCategory("3", "Adultos +18"), XtreamCategory("4", "XXX Night"))
        // Matching is by category name, and the ids of the matches are returned.
        assertEquals(setOf("3", "4"), ParentalStore.adultCategoryIds(cats))
        assertFalse(ParentalStore.isAdultName(null))
    }
}
