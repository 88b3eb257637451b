/*
 * Draws one row of a programme guide list: the time range of the entry at the given index,
 * followed by its title. The caller's SimpleDateFormat formats start and stop, so the pattern and
 * time zone come from the caller. Entries flagged nowPlaying get a leading dot, Accent time text
 * and a bold, brighter title. As a LazyItemScope extension it is called from inside a lazy list
 * item.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.TextOnCard
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary

import java.text.SimpleDateFormat
import java.util.Date

@Composable
internal fun LazyItemScope.EpgEntryItem(
    items: List<XtreamEpgEntry>,
    index: Int,
    timeFmt: SimpleDateFormat
) {
    // index must lie within items, or the lookup throws; only this one entry is drawn.
    val entry = items[index]
    // Timestamps are in seconds and Date takes milliseconds, so a start of 1,500 seconds becomes
    // 1,500,000 ms.
    val startTxt = timeFmt.format(Date(entry.startTimestamp * 1000L))
    val stopTxt  = timeFmt.format(Date(entry.stopTimestamp * 1000L))
    // The current programme gets a tinted background and a half-alpha Accent border; other rows
    // stay transparent.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(if (entry.nowPlaying) Color(0xFF1C2A1C) else Color.Transparent)
            .then(if (entry.nowPlaying)
                Modifier.border(1.dp, Accent.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
            else Modifier)
            .padding(horizontal = 10.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 6dp dot plus its 6dp spacer total 12dp, the same as the plain spacer, so time
        // columns line up on every row.
        if (entry.nowPlaying) {
            Box(
                Modifier
                    .size(6.dp)
                    .background(Accent, shape = CircleShape)
            )
            Spacer(Modifier.width(6.dp))
        } else {
            // Matches the dot-and-gap width of the current-programme row.
            Spacer(Modifier.width(12.dp))
        }
        // The fixed 96dp width keeps titles starting at the same offset whatever the formatted
        // time length.
        Text(
            text = "$startTxt – $stopTxt",
            color = if (entry.nowPlaying) Accent else TextSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.width(96.dp)
        )
        // weight(1f) gives the title all remaining width, and long titles are cut to one line with
        // an ellipsis.
        Text(
            text = entry.title,
            color = if (entry.nowPlaying) TextPrimary else TextOnCard,
            fontSize = 12.sp,
            fontWeight = if (entry.nowPlaying) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )
    }
}
