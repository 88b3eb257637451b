/*
 * Logs in and validates tokens through AppAuthService against the local server, then checks the
 * error results. A wrong password and an unreachable auth address each give an Error with its own
 * message rather than an exception, and the address is restored afterwards so later tests still
 * reach the server.
 */
package com.solsavan.app.data.auth

import com.solsavan.app.TestServer
import com.solsavan.app.data.xtream.XtreamCredentials
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppAuthServiceTest {
    private val base = TestServer.start()

    @Test
    fun loginGivesPanelLineAndTokenThatValidates() = runBlocking {
        // The returned panel line is the server's own base address with the same user and
        // password, and this account allows one device.
        val ok = AppAuthService.login("ana", "ana456", "dev-1", "Pixel", "phone") as AppLoginResult.Success
        assertEquals(XtreamCredentials(base, "ana", "ana456"), ok.creds)
        assertEquals(1, ok.maxDevices)
        assertTrue(ok.token.isNotBlank())

        val valid = AppAuthService.validate(ok.token)!!
        // A good token gives back the same credentials and device limit the login gave.
        assertEquals(AppAuthService.ValidateResult(true, ok.creds, 1), valid)
        // An unknown token still gets an answer, with ok false, rather than null.
        assertEquals(false, AppAuthService.validate("not-a-token")!!.ok)
    }

    @Test
    fun wrongPasswordAndNoConnectionAreErrors() = runBlocking {
        assertEquals(AppLoginResult.Error("Usuario o contraseña no válidos"), AppAuthService.login("demo", "wrong"))

        // The socket is closed as soon as its free port is read, so nothing listens there and the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("topplayer.auth", "http://127.0.0.1:$closedPort")
        try {
            assertEquals(AppLoginResult.Error("Sin conexión. Inténtalo de nuevo."), AppAuthService.login("demo", "demo123"))
        } finally {
            // Restored in finally, because the property is global to the JVM and other tests read
            // it.
            System.setProperty("topplayer.auth", base)
        }
    }
}
