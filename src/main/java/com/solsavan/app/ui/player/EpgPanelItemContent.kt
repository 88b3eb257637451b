/*
 * Renders one programme-guide row inside a lazy list, looked up by index in the shared items list.
 * Start and stop timestamps in seconds become clock text through the supplied formatter. The
 * entry's nowPlaying flag drives every visual difference: a tinted background, an accent border, a
 * leading dot, an accent time colour and a bold title.
 */
package com.solsavan.app.ui.player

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

/**
 * Draws one EPG row for an index into items, highlighting the entry that is now playing.
 */
class EpgPanelItemContent(
    private val items: List<XtreamEpgEntry>,
    private val timeFmt: SimpleDateFormat,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the lazy list's item count has to come from this
        // same list; otherwise this lookup throws.
        val item = items[index]
        val now = item.nowPlaying
        // Timestamps are in seconds and Date wants milliseconds; the Long literal makes the
        // product a Long, so 1,700,000,000 becomes 1,700,000,000,000 without Int overflow.
        val startTime = timeFmt.format(Date(item.startTimestamp * 1000L))
        val stopTime = timeFmt.format(Date(item.stopTimestamp * 1000L))
        // Clip comes before background so the tint follows the 6dp rounded corners, and padding
        // comes last so the border and fill surround the padded content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(
                    color = if (now) Color(0xFF1C2A1C) else Color.Transparent
                )
                .then(
                    if (now) Modifier.border(
                        1.dp,
                        Accent.copy(alpha = 0.5f),
                        RoundedCornerShape(6.dp)
                    ) else Modifier
                )
                .padding(horizontal = 10.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 6dp dot plus the 6dp spacer equals the 12dp spacer of other rows, so time
            // columns line up whether or not a row is live.
            if (now) {
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(Accent, CircleShape)
                )
                Spacer(modifier = Modifier.width(6.dp))
            } else Spacer(modifier = Modifier.width(12.dp))
            // A fixed 96dp width with monospace digits gives every time range the same footprint,
            // so titles start at one x position.
            Text(
                text = "$startTime – $stopTime",
                color = if (now) Accent else TextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.width(96.dp),
            )
            // Weight gives the title whatever width is left, and one line with an ellipsis keeps
            // long titles from wrapping.
            Text(
                text = item.title,
                color = if (now) TextPrimary else TextOnCard,
                fontSize = 12.sp,
                fontWeight = if (now) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
