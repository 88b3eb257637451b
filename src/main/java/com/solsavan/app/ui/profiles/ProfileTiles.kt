/*
 * Lays out the profile picker inside a FlowRow: one tile per profile, then an add tile while the
 * store's profile limit is not reached. A click opens the editor in edit mode; otherwise it
 * selects the profile in all three stores and then calls onProfileChosen.
 */
package com.solsavan.app.ui.profiles

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.solsavan.app.data.favorites.FavoritesStore
import com.solsavan.app.data.profile.WatchProfile
import com.solsavan.app.data.profile.WatchProfileStore
import com.solsavan.app.data.vod.VodProgressStore

/** Contenido del FlowRow: un tile por perfil y, si queda hueco, el tile de añadir. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.ProfileTiles(
    firstFR: FocusRequester,
    profiles: State<List<WatchProfile>>,
    editMode: MutableState<Boolean>,
    editProfile: MutableState<WatchProfile?>,
    showCreate: MutableState<Boolean>,
    onProfileChosen: () -> Unit,
) {
    profiles.value.forEachIndexed { index, p ->
        ProfileTile(profile = p, editMode = editMode.value,
            requestFocus = if (index == 0) firstFR else null,
            onClick = {
                if (editMode.value) editProfile.value = p
                else {
                    // All three stores switch to this id before onProfileChosen runs, so the
                    // callback sees them already set.
                    WatchProfileStore.select(p.id)
                    VodProgressStore.setProfile(p.id)
                    FavoritesStore.setProfile(p.id)
                    onProfileChosen()
                }
            },
            onEdit = { editProfile.value = p })
    }
    if (profiles.value.size < WatchProfileStore.maxProfiles)
        // firstFR attaches to the first profile tile, or to this add tile when there are no
        // profiles.
        AddTile(requestFocus = if (profiles.value.isEmpty()) firstFR else null,
            onClick = { showCreate.value = true })
}
