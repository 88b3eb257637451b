/*
 * Builds the sign-in screen where a user name and password are entered to add a profile, with
 * device identity details read once and passed to the submit together with the credentials. The
 * form state lives in remembered Compose state: the two field values, a loading flag that disables
 * the inputs and button, a password-visibility flag and an optional error text. Pressing the
 * button with both fields non-blank sets loading and launches submitProfile in the screen's
 * coroutine scope. submitProfile forwards everything, including onConnected, to connectProfile
 * and, on failure, writes an error and cleared loading back through callbacks. Key handlers on the
 * fields and the visibility toggle let a D-pad move focus up and down and press the toggle. A TV
 * device type adds a divider and a QR image beside the form.
 */
package com.solsavan.app.ui.addprofile

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.R
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.ui.theme.AppStrings
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LiveRed
import com.solsavan.app.ui.theme.TextOnCard
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * Takes the profile store and a success callback. Device identity, strings, focus manager and
 * coroutine scope come from composition locals or remembered values, so the device fields are not
 * recomputed on recomposition.
 */
@Composable
fun AddProfileScreen(
    profileManager: ProfileManager,
    onConnected: () -> Unit,
) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val deviceId = remember {
        // If the application context is not the expected application class, or the provider
        // throws, runCatching returns an empty id instead of crashing the screen.
        runCatching { (context.applicationContext as TopPlayerApp).deviceIdProvider.deviceId }.getOrDefault("")
    }
    // The two parts are joined with a space and trimmed, so a blank part leaves no stray edge
    // space; manufacturer "Maker" and model "M1" give "Maker M1".
    val deviceModel = remember { (Build.MANUFACTURER + " " + Build.MODEL).trim() }
    // Cihaz türü: "tv", "tablet" veya "phone".
    val deviceType = remember {
        // The safe cast yields null when the service is not the expected type; the TV check below
        // is then false and the choice falls through to the screen-size test.
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        when {
            // Order matters here. The TV mode check comes first, so a television with a large
            // screen layout still reports "tv". Any size class of large or above gives "tablet",
            // and small or normal gives "phone".
            uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> "tv"
            (context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE -> "tablet"
            else -> "phone"
        }
    }

    // These use plain remember, not rememberSaveable, so the typed values survive recomposition
    // but not a recreation of the activity.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Set true on a valid submit. submitProfile sets it false only when connectProfile left its
    // own loading flag false, so the form stays disabled after a successful sign-in.
    var isLoading by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    // Null means no message. It is set by a blank submit or by a failed submitProfile, and any
    // edit to either field resets it to null.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val usernameFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    // Used by the field key handlers to move focus by direction, so a D-pad user can step between
    // the fields and the toggle.
    val focusManager = LocalFocusManager.current

    val textGray = TextSecondary

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgBase)
            // Klavye açıkken input alanlarının görünür kalması için
            // imePadding alt köşeyi klavye yüksekliği kadar iter.
            .imePadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Vertical scrolling keeps the whole form reachable on short screens or when imePadding
        // shrinks the space. When the content fits, the outer Box centres it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Brand header
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The launcher foreground mipmap is given to the image loader as its data and
                // drawn at 64dp beside the brand name.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(R.mipmap.ic_launcher_foreground).build(),
                    contentDescription = "Lumen",
                    modifier = Modifier.size(64.dp),
                )
                Spacer(Modifier.width(8.dp))
                // The brand name is a literal in both this text and the image description, not a
                // localized string, so it stays the same in every language.
                Text("Lumen", color = TextPrimary,
                    fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
            }

            // 28dp boşluk: logo ile form arası.
            Spacer(Modifier.height(28.dp))

            // "Veya" ayracı ve QR yalnızca TV'de gösterilir.
            val isMobileLayout = deviceType != "tv"
            // The form sits on the left. On TV the divider and QR column join the same row, 28dp
            // apart, while phone and tablet show the form alone.
            Row(
                horizontalArrangement = Arrangement.spacedBy(28.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // LEFT: login form.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Every edit trims the user name, so its leading or trailing whitespace is never
                    // kept; the password keeps its spaces while typed and is trimmed when sent. Any
                    // shown error clears as soon as the user types.
                    OutlinedTextField(
                        value = username,
                        onValueChange = { v -> username = v.trim(); errorMessage = null },
                        textStyle = TextStyle(color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium),
                        modifier = Modifier.width(340.dp).focusRequester(usernameFocus).onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown &&
                                event.key == Key.DirectionDown
                            ) {
                                // The key-down is consumed in the preview pass, before the text
                                // field handles it, and focus moves from the user name field to
                                // the password field below.
                                focusManager.moveFocus(FocusDirection.Down)
                                true
                            } else {
                                // Other keys, including Up and every key-up event, go on to the
                                // field's normal handling.
                                false
                            }
                        },
                        enabled = !isLoading,
                        placeholder = { Text(strings.loginUser, color = textGray) },
                        leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null, tint = textGray) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        shape = RoundedCornerShape(12.dp),
                        colors = fieldColors(),
                    )
                    Spacer(Modifier.height(14.dp))
                    OutlinedTextField(
                        value = password,
                        onValueChange = { v -> password = v; errorMessage = null },
                        textStyle = TextStyle(color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium),
                        modifier = Modifier.width(340.dp).focusRequester(passwordFocus).onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Only key-down events get this far. Down moves focus to the next
                            // focusable element below, the visibility toggle, and Up moves it back
                            // to the user name field. Returning true keeps the field from also
                            // acting on the arrow.
                            when (event.key) {
                                Key.DirectionDown -> {
                                    focusManager.moveFocus(FocusDirection.Down)
                                    true
                                }
                                Key.DirectionUp -> {
                                    focusManager.moveFocus(FocusDirection.Up)
                                    true
                                }
                                else -> false
                            }
                        },
                        enabled = !isLoading,
                        placeholder = { Text(strings.loginPass, color = textGray) },
                        leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null, tint = textGray) },
                        visualTransformation = if (showPassword) VisualTransformation.None
                            else PasswordVisualTransformation(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        shape = RoundedCornerShape(12.dp),
                        colors = fieldColors(),
                    )
                    Spacer(Modifier.height(8.dp))
                    ShowPasswordToggle(
                        visible = showPassword,
                        onToggle = { showPassword = !showPassword },
                        modifier = Modifier.width(340.dp),
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        strings.loginNoAccount,
                        color = textGray,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                    // The account address is a literal, not a localized string, shown in Accent
                    // under the no-account hint.
                    Text(
                        "my.lumen.example",
                        color = Accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // Shown only while errorMessage is non-null. Its 8dp spacer comes and goes
                    // with it, so the button shifts down by the spacer plus the text height
                    // whenever an error appears.
                    errorMessage?.let { error ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            error,
                            color = LiveRed,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.width(340.dp),
                        )
                    }

                    Spacer(Modifier.height(18.dp))

                    // Access (login) button
                    Button(
                        onClick = {
                            if (username.isNotBlank() && password.isNotBlank()) {
                                // Set before the coroutine starts, so the next recomposition
                                // disables the button and both fields, which blocks repeat submits
                                // while this one runs.
                                isLoading = true
                                scope.launch {
                                    // The user name needs no trim here because each edit already
                                    // trims it. The password is trimmed only at this point, so "
                                    // pw " is sent as "pw". The two lambdas write the outcome back
                                    // into this screen's state.
                                    submitProfile(
                                        deviceId, deviceModel, deviceType, context,
                                        profileManager, onConnected,
                                        username, password.trim(), strings, errorSetter = { errorMessage = it },
                                        setLoading = { isLoading = it },
                                    )
                                }
                            } else {
                                // A whitespace-only entry counts as blank and ends up here.
                                errorMessage = strings.loginEnterCredentials
                            }
                        },
                        modifier = Modifier.width(340.dp).height(52.dp),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Accent, contentColor = Color.White,
                            disabledContainerColor = Accent.copy(alpha = 0.4f),
                        ),
                    ) {
                        // While loading, the label is swapped for a 20dp spinner and the
                        // connecting text. The button is disabled and drawn at 40% Accent alpha.
                        if (isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp),
                                color = Color.White, strokeWidth = 2.5.dp)
                            Spacer(Modifier.width(10.dp))
                            Text(strings.loginConnecting, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        } else {
                            Text(strings.loginButton, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // isMobileLayout is false only for "tv", so tablets and phones both skip this
                // block.
                if (!isMobileLayout) {
                    // OR DIVIDER — vertical on TV.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The two 70dp hairlines with the centred label between them, 8dp above
                        // and below it, form one vertical divider 156dp tall plus the label's
                        // height.
                        Box(
                            modifier = Modifier
                                .width(1.dp)
                                .height(70.dp)
                                .background(Color(0x33ffffff)),
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            strings.or,
                            color = textGray,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(8.dp))
                        Box(
                            modifier = Modifier
                                .width(1.dp)
                                .height(70.dp)
                                .background(Color(0x33ffffff)),
                        )
                    }

                    // RIGHT: QR link — TV layout only.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The white tile is a fixed 170dp with 8dp inner padding, leaving a 154dp
                        // square for the code image, so the code sits on a light background
                        // against the dark page.
                        Box(
                            modifier = Modifier
                                .size(170.dp)
                                .background(Color.White, RoundedCornerShape(10.dp))
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The code image is requested from a public QR generator service at
                            // 300x300 and scaled down to fill the padded tile. Its content is the
                            // same account address shown under the form.
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data("https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=https://my.lumen.example").build(),
                                contentDescription = "QR",
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(
                            strings.loginQrButton,
                            color = TextOnCard,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(strings.loginQrPending, color = textGray, fontSize = 11.sp)
                    }
                }
            }
        }
    }

}

/**
 * Runs in the screen's rememberCoroutineScope, so it is cancelled if the screen leaves
 * composition. Signs in through connectProfile. On success, loading is left true and control
 * passes to onConnected. Every failure path shows an error and clears loading.
 */
private suspend fun submitProfile(
    deviceId: String,
    deviceModel: String,
    deviceType: String,
    context: Context,
    profileManager: ProfileManager,
    onConnected: () -> Unit,
    username: String,
    password: String,
    strings: AppStrings,
    errorSetter: (String) -> Unit,
    setLoading: (Boolean) -> Unit,
) {
    // Loading is set again even though the caller already set it, so the flag is true however this
    // function is reached.
    setLoading(true)
    // Fresh local state holders are handed to connectProfile. They are not the screen's state, so
    // anything written to them reaches the screen only through errorSetter and setLoading below.
    val error = mutableStateOf("")
    val loading = mutableStateOf(true)
    // The user name and password go in as new state holders. Nothing here reads them back
    // afterwards.
    connectProfile(
        deviceId, deviceModel, deviceType, context,
        profileManager, onConnected,
        mutableStateOf(username), mutableStateOf(password), error, loading,
    )
    // connectProfile clears loading only on failure; the server's message takes precedence and
    // loginFailed is the fallback when it is blank.
    if (!loading.value) {
        // A failure that leaves error as "" or only spaces shows strings.loginFailed, and a
        // non-blank message is shown as written. If loading is still true, nothing is changed
        // here.
        errorSetter(error.value.ifBlank { strings.loginFailed })
        setLoading(false)
    }
}

/**
 * Şifre göster/gizle düğmesi. Dokunma ile veya odaktayken Enter /
 * DPAD-center tuşu ile tetiklenir; odaktayken kenarlık ve renk vurgulanır.
 */
@Composable
private fun ShowPasswordToggle(
    visible: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStrings.current
    // Tracks whether the row itself holds focus. It drives the Accent border, the icon tint and
    // the brighter label colour.
    var focused by remember { mutableStateOf(false) }
    // Consumes Enter or D-pad centre on key-down only, so one press toggles once. The matching
    // key-up returns false and does not toggle again here.
    val onKey = { e: KeyEvent ->
        if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.DirectionCenter)) {
            onToggle()
            true
        } else false
    }
    // Kept across recompositions and used only by the clickable below.
    val interactionSource = remember { MutableInteractionSource() }
    // onFocusChanged sits before focusable so it sees this element's own focus state. onKeyEvent
    // sits after it so keys arrive while the row is focused. With indication set to null there is
    // no ripple, and the Accent border is the only focus or press feedback.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (focused) Modifier.border(2.dp, Accent, RoundedCornerShape(8.dp))
                else Modifier,
            )
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent(onKey)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onToggle,
            )
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and label name the action a press would take: while the password is visible,
        // the crossed-out eye and the hide text show; otherwise the open eye and the show text.
        val icon = if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility
        val tint = if (focused) Accent else TextSecondary
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = tint,
        )

        Spacer(Modifier.width(8.dp))
        // The label switches to TextPrimary while focused, so focus shows in the border, the icon
        // tint and the label together.
        Text(
            text = if (visible) strings.loginHidePass else strings.loginShowPass,
            color = if (focused) TextPrimary else TextSecondary,
            fontSize = 13.sp,
        )
    }
}

/**
 * Shared by both fields. The container is BgCard whether focused or not, so only the border,
 * Accent versus white at alpha 0x44, shows which field has focus.
 */
@Composable
private fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextPrimary,
    unfocusedTextColor = TextPrimary,
    focusedContainerColor = BgCard,
    unfocusedContainerColor = BgCard,
    cursorColor = Accent,
    focusedBorderColor = Accent,
    unfocusedBorderColor = Color(0x44ffffff),
)
