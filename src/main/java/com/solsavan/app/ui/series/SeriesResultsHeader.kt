/*
 * Shows a bold white grid heading that counts the series in the given list, with a small vertical
 * padding.
 */
package com.solsavan.app.ui.series

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solsavan.app.data.xtream.XtreamSeries

@Composable
internal fun LazyGridItemScope.SeriesResultsHeader(results: List<XtreamSeries>) {
    // Only the list size is read, so an empty list shows "Resultados (0)".
    Text(
        "Resultados (${results.size})",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 4.dp)
    )
}
