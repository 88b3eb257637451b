/*
 * Shows a full-screen language picker with a card for each entry in OPTIONS and a confirm button,
 * built for both touch and D-pad input. The saved language is read from LanguageStore and used as
 * the starting choice. Tapping a card, or pressing Enter or centre on a focused card, only changes
 * the local pending choice. The choice is written back to LanguageStore only when the button is
 * pressed, and onSelected runs after that write returns.
 */
package com.solsavan.app.ui.language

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.AppLanguage
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each entry pairs a language with its flag, its own name and the button label in that language.
 * Every language that can come back from LanguageStore needs an entry here, because the screen
 * looks the current choice up in this list.
 */
private val OPTIONS = listOf(
    LangOption(AppLanguage.ES, "🇪🇸", "Español", "Continuar"),
    LangOption(AppLanguage.EN, "🇬🇧", "English", "Continue"),
    LangOption(AppLanguage.FR, "🇫🇷", "Français", "Continuer"),
)

/**
 * Language selection.
 *
 * Layout: column with title, 3 option cards (Español, English, Français),
 * and a "Continuar / Continue / Continuer" button. First card has focus for
 * the D-pad.
 */
@Composable
fun LanguageSelectionScreen(
    showBack: Boolean = false,
    onBack: () -> Unit = {},
    onSelected: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the store emits, the screen shows Español as the saved value.
    val savedLang by LanguageStore.flow(ctx).collectAsState(initial = AppLanguage.ES)
    // The pending choice is keyed on savedLang, so it resets whenever the store emits a new value.
    // For example, if the user taps English and the flow then emits FR, the choice jumps back to
    // FR without being saved.
    var selected by remember(savedLang) { mutableStateOf(savedLang) }

    val firstFocus = remember { FocusRequester() }
    // The effect runs once per entry into composition. The short delay gives the first card's
    // focusRequester time to attach. runCatching drops the failure that requestFocus throws if it
    // is called before that.
    LaunchedEffect(Unit) {
        delay(120)
        runCatching { firstFocus.requestFocus() }
    }

    // first throws if the pending language has no entry in OPTIONS.
    val selectedOption = OPTIONS.first { it.lang == selected }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgBase),
        contentAlignment = Alignment.Center,
    ) {
        // ── Back button ────────────────
        if (showBack) {
            // With indication set to null, the round back button shows no press ripple.
            val backSrc = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(16.dp)
                    .size(44.dp)
                    .clip(RoundedCornerShape(50))
                    .background(BgCard)
                    .clickable(interactionSource = backSrc, indication = null, onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.ArrowBack,
                    contentDescription = null,
                    tint = TextPrimary,
                    modifier = Modifier.size(20.dp),
                )
            }
        }

        Column(
            modifier = Modifier.padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Idioma · Language · Langue",
                color = TextSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )

            Spacer(Modifier.height(32.dp))

            // The cards are built in list order. Index 0 is the one tied to firstFocus, so the
            // first entry gets initial focus.
            OPTIONS.forEachIndexed { index, opt ->
                val isSelected = selected == opt.lang
                // This flag is set only by onFocusChanged below and is used only for styling.
                var focused by remember { mutableStateOf(false) }
                val focusReq = if (index == 0) firstFocus else remember { FocusRequester() }
                val interactionSource = remember { MutableInteractionSource() }

                Row(
                    modifier = Modifier
                        .width(320.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            when {
                                // Selection wins over focus. A card that is both selected and
                                // focused gets the accent tint, not the focus background.
                                isSelected -> Accent.copy(alpha = 0.15f)
                                focused -> BgCard
                                else -> Color.Transparent
                            }
                        )
                        .border(
                            width = if (isSelected) 2.dp else 1.dp,
                            color = when {
                                isSelected -> Accent
                                // A focused card that isn't selected gets a lighter 1 dp border.
                                // Other cards keep the darker 1 dp border.
                                focused -> Color(0xFF3A4A5A)
                                else -> Color(0xFF1E2530)
                            },
                            shape = RoundedCornerShape(14.dp),
                        )
                        .focusRequester(focusReq)
                        .onFocusChanged { focused = it.isFocused }
                        .focusable()
                        .onKeyEvent { e ->
                            if (e.type == KeyEventType.KeyDown &&
                                (e.key == Key.Enter || e.key == Key.DirectionCenter)
                            ) {
                                // Only Enter and DirectionCenter on key down are consumed. Key up
                                // and every other key return false, so arrow keys still move focus
                                // between cards and to the button.
                                selected = opt.lang
                                true
                            } else {
                                false
                            }
                        }
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = { selected = opt.lang },
                        )
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(opt.flag, fontSize = 32.sp)
                    Spacer(Modifier.width(16.dp))
                    Text(
                        text = opt.nativeName,
                        color = if (isSelected) TextPrimary else TextSecondary,
                        fontSize = 18.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        modifier = Modifier.weight(1f),
                    )
                    if (isSelected) {
                        Icon(
                            Icons.Filled.Check,
                            contentDescription = null,
                            tint = Accent,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }
                // Gaps go only between cards, so three cards get two 10 dp spacers.
                if (index < OPTIONS.lastIndex) Spacer(Modifier.height(10.dp))
            }

            Spacer(Modifier.height(36.dp))

            Button(
                onClick = {
                    scope.launch {
                        // The pending choice is written first. onSelected runs only after this
                        // call returns, so the next screen sees the saved language.
                        LanguageStore.set(ctx, selected)
                        onSelected()
                    }
                },
                modifier = Modifier.width(320.dp).height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Accent,
                    contentColor = Color.White,
                ),
            ) {
                // The label follows the pending choice rather than the saved one. Picking Français
                // shows "Continuer" before anything is stored.
                Text(
                    text = selectedOption.continueLabel,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                )
            }
        }
    }
}
