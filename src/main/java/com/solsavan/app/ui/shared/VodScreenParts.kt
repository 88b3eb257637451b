/*
 * A catalogue screen is built by wrapping its content in the frame. The frame keeps the header on
 * top and switches the body between a spinner, an error with retry, and that content, where the
 * other pieces go. Each focusable piece remembers its own focus flag from onFocusChanged and uses
 * it for its colours or a white ring. The selected category is a MutableState owned by the caller:
 * the chip row reads it to highlight a chip and writes it on click, with null meaning the all
 * chip.
 */
package com.solsavan.app.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import com.solsavan.app.ui.theme.TextTertiary

// Pieces the movies and series screens share: the screen's frame, the poster card, detail buttons, category chips
// and the search field.

@Composable
internal fun VodDetailButton(label: String, requester: FocusRequester?, primary: Boolean, onClick: () -> Unit) {
    // A requester is attached only when given, so the caller can aim focus at this button. Primary
    // buttons are filled with the accent, others with translucent white, and focus adds a white 2
    // dp ring.
    var focused by remember { mutableStateOf(false) }
    // Padding comes last, inside the background and clickable, so the coloured, clickable area
    // includes the 24 by 10 dp padding.
    Text(
        label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .let { if (requester != null) it.focusRequester(requester) else it }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(10.dp))
            .background(if (primary) Accent else Color.White.copy(0.12f))
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 10.dp)
    )
}

/**
 * Rounded category pill: a selected chip is filled with the accent and bold, a focused one gets a
 * faint white fill, and the rest use the card colour. The text is white when the chip is selected
 * or focused.
 */
@Composable
internal fun VodCategoryChip(name: String, selected: Boolean, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Text(
        name, color = if (selected || focused) Color.White else TextSecondary, fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) Accent else if (focused) Color.White.copy(0.16f) else BgCard)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/** The "all" chip, then a chip per category; [select] makes the action that opens a category in the grid. */
@Composable
internal fun VodCategoryRow(
    categories: List<XtreamVodCategory>,
    gridCategory: MutableState<XtreamVodCategory?>,
    select: (XtreamVodCategory, MutableState<XtreamVodCategory?>) -> () -> Unit,
) {
    val all = LocalStrings.current.all
    LazyRow(modifier = Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The all chip is a plain item ahead of the keyed ones. It is selected exactly when
        // gridCategory is null, and clicking it writes null back.
        item { VodCategoryChip(all, gridCategory.value == null) { gridCategory.value = null } }
        // Chips are keyed and matched by category id rather than object equality, so a reloaded
        // list with new instances keeps its highlight; a repeated id makes LazyRow throw. select
        // runs on every composition of a chip to build its click action.
        items(categories, key = { it.id }) { c ->
            VodCategoryChip(c.name, gridCategory.value?.id == c.id, select(c, gridCategory))
        }
    }
}

@Composable
internal fun VodSearchField(query: String, hint: String, onChange: (String) -> Unit) {
    // The field is controlled: it always shows query, and an edit appears only once the caller
    // feeds it back through onChange. The container stays the same dark colour either way; only
    // the border turns to the accent on focus.
    OutlinedTextField(
        value = query,
        onValueChange = onChange,
        modifier = Modifier.width(360.dp),
        placeholder = { Text(hint, color = TextTertiary, fontSize = 14.sp) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = Color(0xFF141920),
            unfocusedContainerColor = Color(0xFF141920),
            cursorColor = Accent,
            focusedBorderColor = Accent,
            unfocusedBorderColor = Color(0xFF2A3140)
        )
    )
}

/**
 * The frame of the movies and series screens: the menu button, [title] and the search field over the spinner, the
 * error with its retry, or [ready] once the catalogue is there.
 */
@Composable
internal fun VodScreenFrame(
    title: String,
    query: String,
    searchHint: String,
    onQuery: (String) -> Unit,
    onMenu: () -> Unit,
    loading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    ready: @Composable ColumnScope.() -> Unit,
) {
    val strings = LocalStrings.current
    Column(Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu) {
                Icon(Icons.Filled.Menu, contentDescription = strings.openDrawer, tint = Color.White)
            }
            Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes the leftover width, pushing the 360 dp search field to the
            // right edge.
            Spacer(Modifier.weight(1f))
            VodSearchField(query, searchHint, onQuery)
        }
        when {
            // Loading wins over an error: with both set, only the spinner shows, and ready
            // composes only when loading is false and error is null.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Accent)
            }
            error != null -> Column(
                Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(error, color = TextSecondary)
                // Retry only calls onRetry; clearing error or setting loading is left to the
                // caller.
                Text(strings.retry, color = Color.White, modifier = Modifier.padding(12.dp).clickable(onClick = onRetry))
            }
            else -> ready()
        }
    }
}

/** A movie's or series' card: poster, rating and name; [progress] adds a bar under the poster. */
@Composable
internal fun VodPosterCard(
    name: String,
    poster: String?,
    rating: Float,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
    progress: Float? = null,
) {
    var focused by remember { mutableStateOf(false) }
    Column(
        Modifier
            .width(150.dp)
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(10.dp))
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
    ) {
        Box(Modifier.fillMaxWidth().height(215.dp).background(BgCard)) {
            AsyncImage(model = poster, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // A rating of 0 or below counts as none and shows no badge. Other ratings get one
            // decimal in the default locale, so 7.46 reads ★ 7.5, or ★ 7,5 where a comma is the
            // decimal mark.
            if (rating > 0f) {
                Text(
                    "★ %.1f".format(rating), color = Color.White, fontSize = 11.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp)
                        .background(Color(0xAA000000), RoundedCornerShape(6.dp)).padding(horizontal = 5.dp, vertical = 2.dp)
                )
            }
            // Any non-null progress draws the 4 dp bar over the poster's bottom edge, so 0f still
            // shows an empty track while null shows none.
            if (progress != null) {
                LinearProgressIndicator(
                    progress = { progress }, color = Accent, trackColor = Color.White.copy(0.25f),
                    modifier = Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter)
                )
            }
        }
        // The name wraps to two lines before the ellipsis.
        Text(
            name, color = if (focused) Color.White else TextSecondary, fontSize = 13.sp, maxLines = 2,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp)
        )
    }
}
