/*
 * Shows a list of app notices one at a time in a full-screen modal dialog and reports when the
 * user has gone through them all. NoticeOverlay keeps the current position in remembered state and
 * takes the accent color, badge emoji and label from the notice's type string. Each dismissal
 * advances to the next notice, and the last dismissal calls the caller's callback instead.
 * Blocking notices turn off back press, outside taps and the close button. NoticeButton reacts to
 * taps and to Enter or D-pad center, and can request focus shortly after it appears so
 * remote-control users start on a button.
 */
package com.solsavan.app.ui.notices

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solsavan.app.data.notices.AppNotice
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

// ─── Colores por tipo ─────────────────────────────────────────────────────────

private fun typeAccent(type: String) = when (type) {
    "warning"     -> Color(0xFFFBBF24)
    "update"      -> Color(0xFFF87171)
    "maintenance" -> Color(0xFFA78BFA)
    else          -> Color(0xFF60A5FA)
}

/**
 * Unknown or empty types fall through to the informational badge, matching the default accent
 * color.
 */
private fun typeEmoji(type: String) = when (type) {
    "warning"     -> "🟡"
    "update"      -> "🔴"
    "maintenance" -> "🔧"
    else          -> "🔵"
}

/**
 * Labels are shown uppercased in the badge, so "warning" renders as "AVISO IMPORTANTE".
 */
private fun typeLabel(type: String) = when (type) {
    "warning"     -> "Aviso importante"
    "update"      -> "Actualización disponible"
    "maintenance" -> "Mantenimiento"
    else          -> "Información"
}

// ─── Overlay principal ────────────────────────────────────────────────────────

/**
 * Muestra los avisos pendientes uno a uno.
 * Cuando el usuario cierra todos llama a [onAllDismissed].
 * El primer botón recibe foco automáticamente para navegación con D-pad.
 */
@Composable
fun NoticeOverlay(
    notices: List<AppNotice>,
    onAllDismissed: () -> Unit,
) {
    // An empty list reports completion at once and draws no dialog.
    if (notices.isEmpty()) { onAllDismissed(); return }

    // The position is remembered across recompositions but not keyed on notices, so a new list
    // passed in keeps the old index.
    var idx by remember { mutableIntStateOf(0) }
    // Covers a list that shrank under the stored index, e.g. idx 2 with only 2 notices left, by
    // finishing instead of indexing out of range.
    if (idx >= notices.size) { onAllDismissed(); return }

    val notice  = notices[idx]
    val context = LocalContext.current
    val accent  = typeAccent(notice.type)

    // ── Helper: ir al siguiente aviso o cerrar todo ───────────────────────────
    fun dismiss() {
        // With 3 notices, idx goes 0 → 1 → 2; dismissing at idx 2 sees 3 >= 3 and calls
        // onAllDismissed instead of moving to 3.
        if (idx + 1 >= notices.size) onAllDismissed() else idx += 1
    }

    // onDismissRequest mirrors the properties: a non-blocking notice closed by back or an outside
    // tap advances exactly like the close button. usePlatformDefaultWidth = false lets the inner
    // Box cover the whole screen.
    Dialog(
        onDismissRequest = { if (!notice.blocking) dismiss() },
        properties = DialogProperties(
            dismissOnBackPress   = !notice.blocking,
            dismissOnClickOutside = !notice.blocking,
            usePlatformDefaultWidth = false
        )
    ) {
        // Full-screen dimmed backdrop with the card centered on it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f)),
            contentAlignment = Alignment.Center
        ) {
            // Modifier order matters: the first padding is margin outside the clipped card, the
            // second is inner spacing inside the border, and the width is capped at 480dp on wide
            // screens.
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .padding(24.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(BgCard)
                    .border(1.5.dp, accent.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
                    .padding(28.dp),
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment   = Alignment.CenterHorizontally
            ) {
                // Badge tipo
                Text(
                    text       = "${typeEmoji(notice.type)}  ${typeLabel(notice.type).uppercase()}",
                    color      = accent,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )

                Spacer(modifier = Modifier.height(14.dp))

                // Título
                Text(
                    text       = notice.title,
                    color      = Color.White,
                    fontSize   = 19.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign  = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Mensaje
                Text(
                    text      = notice.message,
                    color     = TextSecondary,
                    fontSize  = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp
                )

                Spacer(modifier = Modifier.height(26.dp))

                // Botones
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment     = Alignment.Top
                ) {
                    // Botón de acción (si tiene actionUrl)
                    if (notice.actionUrl.isNotBlank()) {
                        // Shown whenever actionUrl is non-blank, blocking or not; a blank
                        // actionLabel falls back to "Aceptar". It takes initial focus.
                        NoticeButton(
                            label   = notice.actionLabel.ifBlank { "Aceptar" },
                            filled  = true,
                            accent  = accent,
                            autoFocus = true,           // ← primero en recibir foco
                            onClick = {
                                runCatching {
                                    // NEW_TASK is needed to start an activity from a context that
                                    // may not be an Activity. runCatching swallows failures such
                                    // as no app handling the URL, and the notice is dismissed
                                    // either way.
                                    context.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(notice.actionUrl))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                }
                                dismiss()
                            }
                        )
                    }

                    // Botón de cierre (solo si NO es bloqueante)
                    if (!notice.blocking) {
                        // Next to an action button this is an outlined "Ahora no"; alone it is a
                        // filled "Cerrar" that takes focus itself, so at most one button per
                        // notice requests focus.
                        NoticeButton(
                            label     = if (notice.actionUrl.isNotBlank()) "Ahora no" else "Cerrar",
                            filled    = notice.actionUrl.isBlank(),
                            accent    = accent,
                            autoFocus = notice.actionUrl.isBlank(), // foco si no hay botón de acción
                            onClick   = { dismiss() }
                        )
                    }
                }
            }
        }
    }
}

// ─── Botón con foco ───────────────────────────────────────────────────────────

@Composable
private fun NoticeButton(
    label: String,
    filled: Boolean,
    accent: Color,
    autoFocus: Boolean,
    onClick: () -> Unit,
) {
    // One requester per button instance, kept across recompositions.
    val requester = remember { FocusRequester() }
    // Keyed on Unit, so it runs once when the button enters composition; a later change of
    // autoFocus does not rerun it.
    LaunchedEffect(Unit) {
        if (autoFocus) {
            // The wait gives the dialog time to attach the requester. requestFocus throws if the
            // requester is not yet attached, and the catch leaves the button simply unfocused in
            // that case.
            delay(150)
            try { requester.requestFocus() } catch (e: Exception) {}
        }
    }

    // Updated by onFocusChanged and read below to pick the fill and border colors.
    var focused by remember { mutableStateOf(false) }
    // Paired with indication = null in clickable, so there is no ripple; focus is shown only
    // through the colors and the border.
    val interaction = remember { MutableInteractionSource() }

    // Filled buttons keep the accent color and dim to 90% alpha when focused; outlined buttons
    // switch between two dark fills.
    val bg = when {
        filled && focused -> accent.copy(alpha = 0.9f)
        filled            -> accent
        focused           -> Color(0xFF2A3140)
        else              -> Color(0xFF1C2130)
    }
    // Focus always gives a white ring. An unfocused filled button shows no border, and an
    // unfocused outlined one shows a grey border.
    val borderCol = if (focused) Color.White else if (filled) Color.Transparent else Color(0xFF2A3140)

    // focusRequester comes before focusable so the requester targets this node. A KeyDown of Enter
    // or DirectionCenter runs onClick and returns true to consume the key. Other keys return false
    // and pass through for D-pad navigation. clickable handles touch.
    Box(
        modifier = Modifier
            .widthIn(min = 130.dp)
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    (event.key == Key.Enter || event.key == Key.DirectionCenter)
                ) { onClick(); true } else false
            }
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .border(1.5.dp, borderCol, RoundedCornerShape(10.dp))
            .clickable(
                interactionSource = interaction,
                indication       = null,
                onClick          = onClick
            )
            .padding(horizontal = 22.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text stays white on every background variant chosen above.
        Text(
            text       = label,
            color      = Color.White,
            fontSize   = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
