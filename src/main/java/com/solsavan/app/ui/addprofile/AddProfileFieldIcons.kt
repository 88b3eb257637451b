/*
 * Holds two reusable composable lambdas that draw person and lock icons in the secondary text
 * color, with no content description.
 */
package com.solsavan.app.ui.addprofile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.solsavan.app.ui.theme.TextSecondary

/** Leading icons for the username and password fields. */
internal object AddProfileFieldIcons {
    /**
     * Stored as a value, so callers can pass it wherever a composable lambda is expected.
     */
    val personIcon = @Composable {
        Icon(Icons.Filled.Person, null, tint = TextSecondary)
    }
    val lockIcon = @Composable {
        Icon(Icons.Filled.Lock, null, tint = TextSecondary)
    }
}
