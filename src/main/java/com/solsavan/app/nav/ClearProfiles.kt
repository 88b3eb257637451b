package com.solsavan.app.nav

import com.solsavan.app.data.profile.ProfileManager

/** Clears the saved profiles. */
suspend fun clearProfiles(profileManager: ProfileManager) {
    // Only stored profiles are cleared; the back stack is left untouched.
    profileManager.clear()
}
