/*
 * Composes a grid item showing, in bold white text, how many movies the results list holds. The
 * grid calls invoke with its item scope, composer and change flags. The list is fixed when the
 * header is built, so a different count needs a new instance.
 */
package com.solsavan.app.ui.movies

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solsavan.app.data.xtream.XtreamVodStream

internal class ResultsCountHeader(
    private val results: List<XtreamVodStream>,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips only when the low bit is clear, 0x10 is set and the composer is skipping. For
        // example, changed = 0x10 skips, while changed = 0x11 always runs.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1396683265,
                    changed,
                    -1,
                    ("com.solsavan.app.ui.movies.MoviesScreen.<anonymous>.<anonymous>" +
                        ".<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MoviesScreen.kt:278)")
                )
            }
            // With 12 results the text reads Resultados (12); an empty list gives Resultados (0).
            val text = "Resultados (" + results.size + ")"
            // Text is composable: it runs as a composable lambda on the composer this header holds.
            (@Composable { Text(
                text,
                modifier = Modifier.padding(vertical = 4.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            ) } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
