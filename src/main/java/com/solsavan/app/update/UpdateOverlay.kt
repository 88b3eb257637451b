package com.solsavan.app.update

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Covers the screen while an update is available: version, message and an install button that
 * turns into the download progress once pressed.
 */
@Composable
fun UpdateOverlay(info: UpdateInfo, progress: Float?, onInstall: () -> Unit) {
    val requester = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    // The delay lets the button attach before focus is requested; a failed request is ignored.
    LaunchedEffect(Unit) { delay(150); runCatching { requester.requestFocus() } }

    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.widthIn(max = 480.dp).padding(24.dp)
                .clip(RoundedCornerShape(18.dp)).background(BgCard)
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🔴  ACTUALIZACIÓN DISPONIBLE", color = Accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            Text("TopPlayer ${info.versionName}", color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Text(info.message, color = TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
            Spacer(Modifier.height(26.dp))
            if (progress == null) {
                // Enter and D-pad center on KeyDown install, as a tap does.
                Box(
                    Modifier.widthIn(min = 180.dp)
                        .focusRequester(requester)
                        .onFocusChanged { focused = it.isFocused }
                        .focusable()
                        .onKeyEvent { e ->
                            if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.DirectionCenter)) {
                                onInstall(); true
                            } else false
                        }
                        .clip(RoundedCornerShape(10.dp)).background(Accent)
                        .border(1.5.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
                        .clickable(onClick = onInstall)
                        .padding(horizontal = 22.dp, vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) { Text("Instalar", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            } else {
                LinearProgressIndicator(progress = { progress }, color = Accent, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Text("Descargando… ${(progress * 100).toInt()} %", color = TextSecondary, fontSize = 13.sp)
            }
        }
    }
}
