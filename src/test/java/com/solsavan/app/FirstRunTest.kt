package com.solsavan.app

import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.data.config.AppModeStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first run as a new user makes it, through MainActivity as the host starts it, then a second start. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @Test
    fun firstRunReachesHomeWithTheCatalogue_secondStartShowsTheProfiles() {
        val host = Host("tv", versionCode = "2")
        host.settle()
        assertTrue(host.texts().toString(), "¿Cómo vas a usar TopPlayer?" in host.texts())
        listOf("click:TV / Mando", "click:Continuar con TV", "type:Usuario=demo", "type:Contraseña=demo123",
            "click:Entrar", "wait:Español", "click:English", "click:Continue", "click:Add profile", "type:Name=Luis",
            "click:Create", "wait:Luis", "click:Luis", "click:Not now", "click:Cerrar", "click:Ahora no", "wait:Código Cero",
        ).forEach(host::run)
        assertTrue(host.texts().toString(), "Top 10 Movies" in host.texts())
        assertEquals("tv", runBlocking { AppModeStore.getMode(ApplicationProvider.getApplicationContext()).first() })

        host.run("restart")
        assertTrue(host.texts().toString(), listOf("Who's watching?", "Luis").all { it in host.texts() })
    }
}
