/*
 * Shows a full-screen choice between TV mode and mobile mode, detects the device's real type once
 * through UiModeManager, and lets the continue button call onSelect only when the tapped card
 * matches that detected type. ModeSelectionScreen owns the selectedMode state and passes it, along
 * with a setter lambda, to two ModeCard instances. Each card compares its own mode string with
 * that shared value to decide how it is drawn. The literal strings "tv" and "mobile" link
 * deviceMode, the cards, the warning row and the button label, so they must stay identical
 * everywhere.
 */
package com.solsavan.app.ui.modeselection

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.R
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.AccentMuted
import com.solsavan.app.ui.theme.AccentStrong
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.TextSecondary

/**
 * Detecta automáticamente si el dispositivo es TV o móvil y obliga al usuario
 * a seleccionar la opción correcta. Mientras la selección no coincida con el
 * dispositivo, el botón permanece deshabilitado.
 */
@Composable
fun ModeSelectionScreen(onSelect: (mode: String) -> Unit) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    // Starts as null, so no card is highlighted and the button stays disabled until the first tap;
    // remember keeps the value across recompositions but not when the activity is recreated.
    var selectedMode by remember { mutableStateOf<String?>(null) }

    // Detectar el tipo de dispositivo real
    val deviceMode = remember {
        // The safe cast gives null if the service is missing or of another type; the comparison
        // below then yields false, so the device falls back to "mobile".
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val isTV = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        // Because remember has no keys, detection runs once when the screen enters composition and
        // is not repeated on later recompositions.
        if (isTV) "tv" else "mobile"
    }

    // Validar coincidencia
    val hasSelected = selectedMode != null
    // A null selection never equals the non-null deviceMode, so before any tap this is false and
    // the button is disabled.
    val selectionMatchesDevice = selectedMode == deviceMode
    // The error appears only after a wrong pick; for example, deviceMode "mobile" with
    // selectedMode "tv" gives true, while selectedMode null gives false.
    val showError = hasSelected && !selectionMatchesDevice

    // The Box layers the centred content over the bottom-anchored button, and the column's 130dp
    // bottom padding keeps the cards clear of the button area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgBase),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Contenido centrado ─────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = 32.dp)
                .padding(bottom = 130.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Coil receives the launcher foreground resource id as its model and loads it as an
            // image.
            AsyncImage(
                model = ImageRequest.Builder(context).data(R.mipmap.ic_launcher_foreground).build(),
                contentDescription = "TopPlayer",
                modifier = Modifier.size(80.dp)
            )
            // Bottom alignment puts the two differently coloured halves of the title on one
            // baseline row.
            Row(verticalAlignment = Alignment.Bottom) {
                Text("Top", color = Accent, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
                Text("Player", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
            }
            Spacer(Modifier.height(4.dp))
            Text(
                strings.modeQuestion,
                color = Color.White, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
            )

            Text(
                strings.modeSubtitle,
                color = TextSecondary, fontSize = 12.sp, textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(4.dp))

            // ── Tarjetas de modo ───────────────────────────────────────────
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both cards receive the same setter, so a tap replaces the previous choice, and
                // tapping the already selected card writes the same value again.
                ModeCard(
                    icon = Icons.Filled.Tv,
                    title = strings.modeTV,
                    description = strings.modeTVDesc,
                    mode = "tv",
                    selectedMode = selectedMode,
                    onSelect = { selectedMode = it },
                    modifier = Modifier.size(180.dp)
                )
                ModeCard(
                    icon = Icons.Filled.PhoneAndroid,
                    title = strings.modeMobile,
                    description = strings.modeMobileDesc,
                    mode = "mobile",
                    selectedMode = selectedMode,
                    onSelect = { selectedMode = it },
                    modifier = Modifier.size(180.dp)
                )
            }

            // ── Mensaje de error si la selección es incorrecta ─────────────
            if (showError) {
                // Both labels are derived from deviceMode rather than from the selection, so the
                // message always names the detected device type.
                val correctMode = if (deviceMode == "tv") "TV / Mando" else "Móvil / Tablet"
                val deviceLabel = if (deviceMode == "tv") "una TV" else "un móvil o tablet"
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF3A1A1A))
                        .border(1.dp, Color(0xFF8B2020), RoundedCornerShape(10.dp))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        Icons.Filled.Warning,
                        null,
                        modifier = Modifier.size(18.dp),
                        tint = Color(0xFFFF6B6B)
                    )
                    Text(
                        "Este dispositivo es $deviceLabel. Debes seleccionar «$correctMode».",
                        color = Color(0xFFFF6B6B), fontSize = 13.sp, fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // ── Botón ───────────────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 32.dp, vertical = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            // widthIn caps the width before fillMaxWidth, so the button fills the row up to 400dp
            // and stays that wide on larger screens.
            Box(
                modifier = Modifier
                    .widthIn(max = 400.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (selectionMatchesDevice) Accent else AccentMuted)
                    .clickable(
                        enabled = selectionMatchesDevice,
                        onClick = { onSelect(selectedMode!!) }
                    )
                    .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = when {
                        // The branches are checked in order: a match on "tv" gives the TV continue
                        // label, any other match can only be "mobile", a wrong pick gives the
                        // mismatch description, and no selection falls through to modeWrongDevice.
                        selectionMatchesDevice && selectedMode == "tv" -> strings.modeContinueTV
                        selectionMatchesDevice -> strings.modeContinueMobile
                        showError -> strings.modeWrongDeviceDesc
                        else -> strings.modeWrongDevice
                    },
                    color = Color.White.copy(alpha = if (selectionMatchesDevice) 1f else 0.45f),
                    fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Stateless card that draws itself as selected when selectedMode equals its own mode and reports
 * that mode through onSelect when tapped. It holds no state, so its highlight always follows the
 * value owned by the caller.
 */
@Composable
private fun ModeCard(
    icon: ImageVector,
    title: String,
    description: String,
    mode: String,
    selectedMode: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // A null selectedMode matches neither card, so both cards start in the plain style.
    val isSelected = selectedMode == mode

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(BgCard)
            .then(
                if (isSelected) Modifier.border(3.dp, AccentStrong, RoundedCornerShape(16.dp))
                else Modifier.border(1.dp, Color(0xFF2A3140), RoundedCornerShape(16.dp))
            )
            .clickable(onClick = { onSelect(mode) })
            .padding(14.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon colour follows the selection, switching from TextSecondary to AccentStrong
            // to match the border.
            Icon(
                icon, null,
                modifier = Modifier.size(40.dp),
                tint = if (isSelected) AccentStrong else TextSecondary
            )
            Text(
                title, color = if (isSelected) Color.White else Color(0xFFCDD3DA),
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
            )
            // Unselected descriptions use a darker grey so the chosen card stands out, and
            // lineHeight keeps wrapped lines evenly spaced inside the fixed 180dp card.
            Text(
                description, color = if (isSelected) TextSecondary else Color(0xFF4A5568),
                fontSize = 11.sp, textAlign = TextAlign.Center, lineHeight = 16.sp
            )
        }
    }
}
