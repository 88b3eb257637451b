package com.solsavan.app.nav

import com.solsavan.app.data.profile.ProfileManager

// ── Clear profiles action ───────────────────────────────────────────────────
internal suspend fun clearProfiles(profileManager: ProfileManager) {
    // Suspends until clear returns, so call it from a coroutine.
    profileManager.clear()
}
