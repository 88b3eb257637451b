/*
 * Closed set of login outcomes, so a when over them needs no else branch. Success and Error carry
 * each case's data.
 */
package com.solsavan.app.data.auth

import com.solsavan.app.data.xtream.XtreamCredentials

sealed class AppLoginResult {
    data class Success(
        val creds:      XtreamCredentials,
        val token:      String = "",
        val maxDevices: Int    = 3,
    ) : AppLoginResult()
    object NotInPanel : AppLoginResult()
    data class Error(val message: String) : AppLoginResult()
}
