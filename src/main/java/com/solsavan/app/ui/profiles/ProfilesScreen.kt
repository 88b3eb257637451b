/*
 * Shows the signed-in account's watch profiles from WatchProfileStore as focusable tiles, and lets
 * the user create, rename, re-avatar or delete them through one shared dialog. ProfilesScreen owns
 * the screen state: whether edit mode is on, which profile is being edited, and whether the create
 * dialog is open. It hands that state to ProfileTiles, which lays out the tiles. ProfileDialog
 * only collects a trimmed name and an avatar index and reports them back. The screen then calls
 * the store's add, update or remove and closes the dialog by resetting the state that opened it.
 * On first entry the store is bound to the current account, and focus then moves to the first
 * tile.
 */
package com.solsavan.app.ui.profiles

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.profile.WatchProfile
import com.solsavan.app.data.profile.WatchProfileStore
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * "¿Quién está viendo?": the account's watch profiles as tiles. Picking one selects it and goes on;
 * in edit mode a tile opens its dialog (name, avatar, delete).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProfilesScreen(onProfileSelected: () -> Unit) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    // Kept as a State object rather than read here, so the list value is read wherever
    // ProfileTiles reads it, and store updates reach the tiles without this call site reading
    // them.
    val profiles = WatchProfileStore.profiles.collectAsState()
    // Flipped only by the bottom button; it also picks that button's colour and label.
    val editMode = remember { mutableStateOf(false) }
    // Non-null means the edit dialog is open for that profile; saving, deleting or dismissing sets
    // it back to null, which removes the dialog.
    val editProfile = remember { mutableStateOf<WatchProfile?>(null) }
    // True while the create dialog is shown; set back to false on save or dismiss.
    val showCreate = remember { mutableStateOf(false) }
    // Passed down to ProfileTiles; it is requested once, after the short delay in the effect
    // below.
    val firstFR = remember { FocusRequester() }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Binds the store to the signed-in account and its token: the cached list shows at once,
        // then the server's list replaces it.
        val profileManager = (context.applicationContext as TopPlayerApp).profileManager
        // If there is no current account, configure is skipped and the store keeps whatever list
        // it already held; the token may be null even when an account exists.
        profileManager.currentOrNull()?.let { WatchProfileStore.configure(it.username, profileManager.tokenOrNull()) }
        // Gives the tiles time to be composed, so the requester is attached to a node before focus
        // is asked for it.
        delay(120)
        // requestFocus throws if no composed node carries this requester (for example with no
        // tiles yet), so the failure is swallowed and the screen simply opens without a focused
        // tile.
        runCatching { firstFR.requestFocus() }
    }

    Box(Modifier.fillMaxSize().background(BgBase), contentAlignment = Alignment.Center) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(strings.profileWhoIsWatching, color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(28.dp))
            // Wraps the tiles onto further lines when they do not fit the width, keeping 24 dp
            // between tiles and 20 dp between lines.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                ProfileTiles(firstFR, profiles, editMode, editProfile, showCreate, onProfileSelected)
            }
            Spacer(Modifier.height(28.dp))
            // Switches between picking and editing; in edit mode a tile click opens its dialog.
            Button(
                onClick = { editMode.value = !editMode.value },
                colors = ButtonDefaults.buttonColors(containerColor = if (editMode.value) Accent else BgCard),
            ) { Text(if (editMode.value) strings.accept else strings.profileManage, color = Color.White) }
        }
    }

    // Create dialog: with no initial profile it starts with an empty name and avatar 0, shows the
    // create label and has no delete button.
    if (showCreate.value) {
        ProfileDialog(strings.profileNew, null, onDismiss = { showCreate.value = false },
            onSave = { name, avatar -> WatchProfileStore.add(name, avatar); showCreate.value = false })
    }
    // Edit dialog: the captured profile's id is what update and remove act on, even if the store
    // list changes while the dialog is open.
    editProfile.value?.let { p ->
        ProfileDialog(strings.profileEdit, p, onDismiss = { editProfile.value = null },
            onSave = { name, avatar -> WatchProfileStore.update(p.id, name, avatar); editProfile.value = null },
            onDelete = { WatchProfileStore.remove(p.id); editProfile.value = null })
    }
}

/** One profile: its avatar and name. A long press opens its edit dialog as well. */
@Composable
internal fun ProfileTile(
    profile: WatchProfile,
    editMode: Boolean,
    requestFocus: FocusRequester?,
    onClick: () -> Unit,
    onEdit: () -> Unit,
) {
    // Tracks this tile's focus; it drives the accent border and the bold, brighter name.
    var focused by remember { mutableStateOf(false) }
    Column(
        Modifier.width(120.dp)
            .then(if (requestFocus != null) Modifier.focusRequester(requestFocus) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .combinedClickable(onLongClick = onEdit, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(110.dp).clip(RoundedCornerShape(14.dp))
                .border(3.dp, if (focused) Accent else Color.Transparent, RoundedCornerShape(14.dp)),
        ) {
            // painterResource needs a resource id, so Avatars.res turns the stored avatar index
            // into that id.
            Image(
                painterResource(Avatars.res(profile.avatar)), contentDescription = null,
                contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize(),
            )
            // In edit mode a translucent black layer (alpha 0x88 of 0xFF) dims the avatar, with a
            // pencil icon over it.
            if (editMode) {
                Box(Modifier.fillMaxSize().background(Color(0x88000000)), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Edit, contentDescription = null, tint = Color.White, modifier = Modifier.size(32.dp))
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(profile.name, color = if (focused) TextPrimary else TextSecondary, fontSize = 15.sp,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium)
    }
}

/** The "add profile" tile. */
@Composable
internal fun AddTile(requestFocus: FocusRequester?, onClick: () -> Unit) {
    val strings = LocalStrings.current
    var focused by remember { mutableStateOf(false) }
    Column(
        Modifier.width(120.dp)
            .then(if (requestFocus != null) Modifier.focusRequester(requestFocus) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The border doubles as the focus cue: 1 dp grey normally, 3 dp accent while focused.
        Box(
            Modifier.size(110.dp).clip(RoundedCornerShape(14.dp)).background(BgCard)
                .border(if (focused) 3.dp else 1.dp, if (focused) Accent else Color(0xFF2A3140), RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Add, contentDescription = null, tint = TextSecondary, modifier = Modifier.size(44.dp)) }
        Spacer(Modifier.height(8.dp))
        Text(strings.profileAdd, color = if (focused) TextPrimary else TextSecondary, fontSize = 15.sp)
    }
}

/** Name and avatar of a new profile ([initial] null) or of an existing one, which can also be deleted. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ProfileDialog(
    title: String,
    initial: WatchProfile?,
    onDismiss: () -> Unit,
    onSave: (name: String, avatar: Int) -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    val strings = LocalStrings.current
    // Seeded from the initial profile once, when the dialog enters composition; later typing lives
    // only here until Save.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    // Avatar index: starts at the profile's avatar, or at 0 for a new profile.
    var avatar by remember { mutableIntStateOf(initial?.avatar ?: 0) }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.widthIn(max = 460.dp).clip(RoundedCornerShape(16.dp)).background(Color(0xFF161B24))
                .verticalScroll(rememberScrollState()).padding(24.dp),
        ) {
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            OutlinedTextField(
                value = name, onValueChange = { name = it }, singleLine = true,
                label = { Text(strings.profileName) }, modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(14.dp))
            Text(strings.profileAvatar, color = TextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // One round image per avatar index; the chosen index gets an accent ring, and a
                // click makes it the chosen one.
                Avatars.list.indices.forEach { i ->
                    Image(
                        painterResource(Avatars.res(i)), contentDescription = Avatars.label(i),
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(56.dp).clip(CircleShape)
                            .border(3.dp, if (i == avatar) Accent else Color.Transparent, CircleShape)
                            .clickable { avatar = i },
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The delete button exists only when a delete action is given, which this screen
                // does only for the edit dialog.
                if (onDelete != null) {
                    Button(onClick = onDelete, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8B2020))) {
                        Text(strings.delete)
                    }
                }
                Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2A3040))) {
                    Text(strings.cancel)
                }
                // The name is trimmed before it leaves the dialog, so "  Kids " is saved as
                // "Kids"; the avatar goes out as the index chosen above.
                Button(onClick = { onSave(name.trim(), avatar) }, colors = ButtonDefaults.buttonColors(containerColor = Accent)) {
                    Text(if (initial == null) strings.create else strings.save)
                }
            }
        }
    }
}
