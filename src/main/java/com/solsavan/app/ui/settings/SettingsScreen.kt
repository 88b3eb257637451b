/*
 * Renders the settings screen as a left-aligned column of focusable buttons that work with touch
 * and with the Enter or centre key of a remote, plus a pop-in main menu and a dialog for changing
 * the parental PIN. A left key press that cannot move focus any further opens the menu overlay,
 * and back closes it again. Button actions either call the caller's callbacks (navigation, logout,
 * language) or write to the mode and PIN stores directly. The change-PIN dialog checks the old PIN
 * and then saves the new one. The connection card and its info items are display-only and take no
 * input.
 */
package com.solsavan.app.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.solsavan.app.data.config.AppModeStore
import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.data.parental.ParentalStore
import com.solsavan.app.ui.shared.VodMainMenuOverlay
import com.solsavan.app.ui.theme.AppLanguage
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary
import com.solsavan.app.ui.theme.TextTertiary
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hosts the whole settings page: initial focus goes to logout, left-edge navigation opens the
 * menu, and the PIN dialog is shown above the content while its flag is set.
 */
@Composable
fun SettingsScreen(
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit = {},
    onModeChanged: (() -> Unit)? = null,
    onLanguage: (() -> Unit)? = null
) {
    val strings = LocalStrings.current
    // True while the main menu overlay is shown; it drives the overlay, the back handler, the menu
    // focus effect and the left-key rule below.
    var menu by remember { mutableStateOf(false) }
    val mfr = remember { FocusRequester() }
    val logoutFr = remember { FocusRequester() }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    
    // Held as a plain State rather than a delegate so that the coroutines below can assign it
    // directly. Until the stored mode has loaded, it reads "tv".
    val currentModeState = remember { mutableStateOf("tv") }
    val currentMode = currentModeState.value
    
    var showChangePin by remember { mutableStateOf(false) }

    val lfm = LocalFocusManager.current
    // Reads only the first emission of the stored mode, falling back to "tv" on null, so later
    // store changes are not observed here. The mode button updates this state itself after writing
    // the store.
    LaunchedEffect(Unit) { currentModeState.value = AppModeStore.getMode(ctx).first() ?: "tv" }
    
    // Waits 150ms before focusing logout so that its focusRequester is attached to a composed
    // node; if the request throws, the exception is swallowed and nothing gets initial focus.
    LaunchedEffect(Unit) {
        delay(150)
        try { logoutFr.requestFocus() } catch (_: Throwable) {}
    }
    // Runs each time the menu flag changes but acts only on opening. The 80ms wait gives the
    // overlay time to compose and attach mfr before focus is requested.
    LaunchedEffect(menu) {
        if (menu) {
            delay(80)
            try { mfr.requestFocus() } catch (_: Exception) {}
        }
    }
    // Enabled only while the menu is open, so back closes the overlay first; with the menu closed,
    // back falls through to outer handlers.
    BackHandler(menu) { menu = false }
    // Left presses from any focused child bubble up here. Focus is first moved left normally, and
    // the menu opens only when nothing lies further left.
    Box(Modifier.fillMaxSize().background(BgBase)
        .onKeyEvent { ke ->
            if (ke.type == KeyEventType.KeyDown && ke.key == Key.DirectionLeft && !menu) {
                val moved = lfm.moveFocus(FocusDirection.Left)
                // The trailing true is the block's value, so the left key is consumed whether
                // focus moved or the menu opened. When the menu is already open the handler
                // returns false.
                if (!moved) menu = true; true
            } else false
        }) {
        // The 80dp overlay takes its width from the row, and the weighted column gets the rest.
        // When the menu is closed, the column fills the full width.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (menu) {
                VodMainMenuOverlay(
                    activeRoute = "settings",
                    menuFR = mfr,
                    onNavigate = { r -> menu = false; onNavigate(r) },
                    onClose = { menu = false },
                    modifier = Modifier.width(80.dp).fillMaxHeight()
                )
            }
            // Contenido principal
            Column(Modifier.weight(1f).fillMaxHeight().padding(horizontal = 32.dp, vertical = 28.dp)) {
            Text(strings.settingsTitle, color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(28.dp))
            // Display-only card; it takes no focus, so d-pad navigation skips over it.
            TopConnectionCard()
            Spacer(Modifier.height(20.dp))
            
            // Botón Control Parental (PIN)
            var pinF by remember { mutableStateOf(false) }
            // onFocusChanged sits before focusable so it sees this box's own focus state, which
            // drives the highlight. Enter or centre key opens the dialog, as a tap does.
            Box(Modifier.onFocusChanged { pinF = it.isFocused }
                .focusable().onKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) return@onKeyEvent false
                    if (ev.key == Key.Enter || ev.key == Key.DirectionCenter) { showChangePin = true; true } else false
                }
                .clip(RoundedCornerShape(10.dp)).background(
                    if (pinF) Accent else Color(0xFF131820)
                ).border(1.dp, if (pinF) Accent else Color(0xFF2A3140), RoundedCornerShape(10.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { showChangePin = true }
                .padding(horizontal = 22.dp, vertical = 13.dp)
            ) { Text(strings.changePinButton, color = Color.White, fontSize = 14.sp, fontWeight = if (pinF) FontWeight.Bold else FontWeight.Medium) }
            
            Spacer(Modifier.height(12.dp))
            
            // Botón Cambiar modo
            val nextMode = if (currentMode == "tv") "mobile" else "tv"
            // Example: with currentMode "tv", nextMode is "mobile" and the label offers switching
            // to mobile; any other value, including "mobile", leads back to "tv".
            val modeLabel = if (currentMode == "tv") strings.settingsSwitchToMobile else strings.settingsSwitchToTV
            var modeF by remember { mutableStateOf(false) }
            Box(
                Modifier.onFocusChanged { modeF = it.isFocused }
                    .focusable().onKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onKeyEvent false
                        if (ev.key==Key.Enter||ev.key==Key.DirectionCenter) {
                            // Order matters: the store is written first, then the caller is told,
                            // then the local label flips. If setMode throws, neither the callback
                            // nor the label update runs.
                            scope.launch { AppModeStore.setMode(ctx, nextMode); onModeChanged?.invoke(); currentModeState.value = nextMode }
                            true
                        } else false
                    }
                    .clip(RoundedCornerShape(10.dp)).background(
                        if (modeF) Color(0xFF1A2A3A) else Color(0xFF131820)
                    ).border(1.dp, if (modeF) Color(0xFF3A5A7A) else Color(0xFF2A3140), RoundedCornerShape(10.dp))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { scope.launch { AppModeStore.setMode(ctx, nextMode); onModeChanged?.invoke(); currentModeState.value = nextMode } }
                    .padding(horizontal = 22.dp, vertical = 13.dp)
            ) { Text(modeLabel, color = Color.White, fontSize = 14.sp, fontWeight = if (modeF) FontWeight.Bold else FontWeight.Medium) }
            
            Spacer(Modifier.height(8.dp))

            // The language button and its spacer are composed only when a handler is supplied, so
            // focus order then runs straight from mode to logout.
            if (onLanguage != null) {
                // Shows Spanish until the language flow first emits, so the label can change
                // briefly after opening.
                val langState = LanguageStore.flow(ctx).collectAsState(AppLanguage.ES)
                // The when is an expression, so it has to cover every AppLanguage case; a new
                // language needs a label here.
                val langLabel = when (langState.value) {
                    AppLanguage.ES -> "🇪🇸 Idioma · Español"
                    AppLanguage.EN -> "🇬🇧 Language · English"
                    AppLanguage.FR -> "🇫🇷 Langue · Français"
                }
                var langF by remember { mutableStateOf(false) }
                Box(
                    Modifier.onFocusChanged { langF = it.isFocused }
                        .focusable().onKeyEvent { ev ->
                            if (ev.type != KeyEventType.KeyDown) return@onKeyEvent false
                            if (ev.key == Key.Enter || ev.key == Key.DirectionCenter) { onLanguage(); true } else false
                        }
                        .clip(RoundedCornerShape(10.dp)).background(
                            if (langF) Color(0xFF1A2A3A) else Color(0xFF131820)
                        ).border(1.dp, if (langF) Color(0xFF3A5A7A) else Color(0xFF2A3140), RoundedCornerShape(10.dp))
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onLanguage() }
                        .padding(horizontal = 22.dp, vertical = 13.dp)
                ) { Text(langLabel, color = Color.White, fontSize = 14.sp,
                    fontWeight = if (langF) FontWeight.Bold else FontWeight.Medium) }
                Spacer(Modifier.height(8.dp))
            }

            var outF by remember { mutableStateOf(false) }
            // The focusRequester sits before focusable so that the initial-focus effect targets
            // this box.
            Box(Modifier.focusRequester(logoutFr).onFocusChanged { outF = it.isFocused }
                .focusable().onKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) return@onKeyEvent false
                    if (ev.key == Key.Enter || ev.key == Key.DirectionCenter) { onLogout(); true } else false
                }
                .clip(RoundedCornerShape(10.dp)).background(
                    if (outF) Accent else Color(0xFF131820)
                ).border(1.dp, if (outF) Accent else Color(0xFF2A3140), RoundedCornerShape(10.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onLogout() }
                .padding(horizontal = 22.dp, vertical = 13.dp)
            ) { Text(strings.settingsLogout, color = Color.White, fontSize = 14.sp, fontWeight = if (outF) FontWeight.Bold else FontWeight.Medium) }
            // The weighted spacer takes all spare height, pushing the version text to the bottom
            // of the column.
            Spacer(Modifier.weight(1f))
            Text("TopPlayer v0.8.25", color = TextSecondary, fontSize = 12.sp)
            } // end Column
        }

        // The dialog is composed outside the Row, so it does not affect the layout. Clearing the
        // flag removes it, which also discards its remembered input.
        if (showChangePin) {
            ChangePinDialog(onDismiss = { showChangePin = false })
        }
    }
}

/**
 * Two-field PIN change dialog whose state lives only while it is composed; each opening starts
 * from empty fields and no error.
 */
@Composable
private fun ChangePinDialog(onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    var oldPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var errorMsg by remember { mutableStateOf("") }
    var success by remember { mutableStateOf(false) }
    val fr = remember { FocusRequester() }

    // Checks run in a fixed order: the old PIN is verified first, so a wrong old PIN is reported
    // even when the new one is too short. Example: correct old PIN with new "123" gives the
    // too-short message; new "1234" is saved. An empty new PIN also counts as too short.
    fun attemptSave() {
        if (!ParentalStore.check(oldPin)) {
            errorMsg = strings.changePinWrong
        } else if (newPin.length < 4) {
            errorMsg = strings.changePinTooShort
        } else {
            // The store calls run synchronously inside the click handler. Success switches the
            // dialog to its confirmation view, and the error is cleared so no stale message
            // remains.
            ParentalStore.setPin(newPin)
            success = true
            errorMsg = ""
        }
    }

    // Focuses the old-PIN field after 120ms, giving the dialog window time to compose and attach
    // the requester.
    LaunchedEffect(Unit) { delay(120); try { fr.requestFocus() } catch (_: Throwable) {} }

    Dialog(onDismissRequest = onDismiss) {
        // Padding is applied before width, so the 340dp width is measured inside the 26dp padding,
        // and the card asks for 392dp overall.
        Column(
            Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF161B24))
                .padding(26.dp)
                .width(340.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(strings.changePinDialog, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))

            // Once saved, the fields are replaced by a confirmation and a close button. The
            // success view has no way back to the form.
            if (success) {
                Text(strings.profilePinUpdated, color = Color(0xFF34D399), fontSize = 14.sp)
                Spacer(Modifier.height(18.dp))
                Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Accent)) {
                    Text(strings.close)
                }
            } else {
                PinField(
                    value = oldPin,
                    onChange = { oldPin = it; errorMsg = "" },
                    label = strings.changePinTitle,
                    requester = fr
                )
                Spacer(Modifier.height(10.dp))
                // Only the first field gets the requester; focus reaches the second field through
                // normal navigation.
                PinField(
                    value = newPin,
                    onChange = { newPin = it; errorMsg = "" },
                    label = strings.changePinNew
                )
                if (errorMsg.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(errorMsg, color = Color(0xFFF87171), fontSize = 12.sp)
                }
                Spacer(Modifier.height(20.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2A3040))) {
                        Text(strings.cancel)
                    }
                    Button(onClick = { attemptSave() }, colors = ButtonDefaults.buttonColors(containerColor = Accent)) {
                        Text(strings.save)
                    }
                }
            }
        }
    }
}

@Composable
private fun PinField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    requester: FocusRequester? = null
) {
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter(Char::isDigit).take(8)) },
        modifier = Modifier.fillMaxWidth().then(if (requester != null) Modifier.focusRequester(requester) else Modifier),
        label = { Text(label, color = TextSecondary) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            cursorColor = Accent,
            focusedBorderColor = Accent,
            unfocusedBorderColor = Color(0xFF2A3040),
        ),
    )
}

/**
 * Builds a fixed status card with no parameters: it reads only localized strings, and its texts
 * and colors are constants.
 */
@Composable
private fun TopConnectionCard() {
    val strings = LocalStrings.current
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF131820))
            .border(1.dp, Color(0xFF2A3140), RoundedCornerShape(14.dp))
            .padding(18.dp)
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(9.dp).clip(CircleShape).background(Color(0xFF4ADE80)))
                Spacer(Modifier.width(8.dp))
                Text(strings.topConnection, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // The 999dp corner radius is larger than the pill's height, which rounds its ends
                // fully.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color(0xFF0D3321))
                        .padding(horizontal = 10.dp, vertical = 3.dp)
                ) {
                    Text("Activa", color = Color(0xFF4ADE80), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(12.dp))
            // The three entries sit side by side with 20dp gaps and no weights, so each takes only
            // the width of its longer text.
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                InfoItem(strings.settingsServer, "relay.example")
                InfoItem(strings.settingsProtocol, strings.httpBypass)
                InfoItem(strings.settingsStatus, strings.settingsConfigured)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "Tu conexión está protegida y optimizada por TopPlayer. Los streams viajan directamente al servidor de contenido para máxima velocidad.",
                color = TextTertiary,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )
        }
    }
}

/**
 * Stacks a small tertiary-colored label over its value, which is set in the secondary color.
 */
@Composable
private fun InfoItem(label: String, value: String) {
    Column {
        Text(label, color = TextTertiary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(2.dp))
        Text(value, color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
