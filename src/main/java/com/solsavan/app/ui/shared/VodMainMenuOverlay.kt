/*
 * Draws a vertical navigation sidebar with six fixed destinations, one menu item per destination,
 * in list order. The caller passes the current route, and each item compares its own route string
 * with it to decide whether it is the active one. The active item alone receives the caller's
 * FocusRequester, so the caller can move focus into the menu at the current destination. Each item
 * keeps its own focused flag and uses it to pick colours. Keys and clicks end in one of the two
 * callbacks, either navigating or closing.
 */
package com.solsavan.app.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary

/**
 * Overlay sidebar with the main navigation destinations.
 * Selecting an inactive destination navigates to it; selecting the active one
 * closes the sidebar. DPAD RIGHT closes the sidebar.
 */
@Composable
fun VodMainMenuOverlay(
    activeRoute: String,
    menuFR: FocusRequester,
    onNavigate: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val s = LocalStrings.current
    // The list is rebuilt on every composition from the current strings. Routes are compared as
    // plain strings, so if activeRoute matches none of them, no item is active.
    val destinations = listOf(
        VodMenuDest(Icons.Filled.Search, s.navSearch, "search"),
        VodMenuDest(Icons.Filled.Home, s.navHome, "home"),
        VodMenuDest(Icons.Filled.LiveTv, s.navChannels, "channels"),
        VodMenuDest(Icons.Filled.Movie, s.navMovies, "movies"),
        VodMenuDest(Icons.Filled.VideoLibrary, s.navSeries, "series"),
        VodMenuDest(Icons.Filled.Settings, s.navSettings, "settings"),
    )
    Column(
        modifier = modifier.background(Color(0xFF080C11)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Spacer(Modifier.height(8.dp))
        destinations.forEach { dest ->
            val isActive = dest.route == activeRoute
            VodMenuItem(
                dest = dest,
                isActive = isActive,
                requester = if (isActive) menuFR else null,
                onNavigate = onNavigate,
                onClose = onClose
            )
        }
    }
}

@Composable
private fun VodMenuItem(
    dest: VodMenuDest,
    isActive: Boolean,
    requester: FocusRequester?,
    onNavigate: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Local to each item and set only by onFocusChanged. It drives the focus highlight for
    // non-active items and the bold label for every item.
    var focused by remember { mutableStateOf(false) }
    // Active takes priority over focused, so a focused active item keeps the Accent colours and
    // only its label turns bold.
    val bg = when {
        isActive -> Accent.copy(alpha = 0.2f)
        focused -> Color.White.copy(alpha = 0.12f)
        else -> Color.Transparent
    }
    val border = when {
        isActive -> Accent
        focused -> Color.White.copy(alpha = 0.4f)
        else -> Color.Transparent
    }
    val content = when {
        isActive -> Accent
        focused -> Color.White
        else -> TextSecondary
    }
    val interaction = remember { MutableInteractionSource() }
    // Order matters here. The focusRequester and onFocusChanged modifiers come before focusable so
    // they act on this focusable node. The outer 8/4 dp padding sits outside the clip, so the
    // rounded highlight is inset from the sidebar edges. The 6 dp padding at the end only pads the
    // content inside the highlight.
    val baseMod = Modifier
        .fillMaxWidth()
        .padding(horizontal = 8.dp, vertical = 4.dp)
        .let { if (requester != null) it.focusRequester(requester) else it }
        .onFocusChanged { focused = it.isFocused }
        .focusable()
        .onKeyEvent { ev ->
            if (ev.type != KeyEventType.KeyDown) return@onKeyEvent false
            when {
                // Returning true consumes the key. Up, down and left return false through the else
                // branch, so default focus traversal still moves between items.
                ev.key == Key.DirectionRight -> { onClose(); true }
                ev.key == Key.Enter || ev.key == Key.DirectionCenter -> {
                    // Enter and the DPAD centre key follow the same rule as a click, so remote and
                    // touch input behave the same way.
                    if (isActive) onClose() else onNavigate(dest.route)
                    true
                }
                else -> false
            }
        }
        .clip(RoundedCornerShape(12.dp))
        .background(bg)
        .border(1.dp, border, RoundedCornerShape(12.dp))
        .clickable(interactionSource = interaction, indication = null) {
            if (isActive) onClose() else onNavigate(dest.route)
        }
        .padding(vertical = 6.dp)

    Column(modifier = baseMod, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
            // The label doubles as the accessibility description. The icon is tinted with the same
            // colour as the text.
            Icon(imageVector = dest.icon, contentDescription = dest.label, modifier = Modifier.size(24.dp), tint = content)
        }
        Text(
            text = dest.label, color = content, fontSize = 9.sp,
            fontWeight = if (isActive || focused) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}
