/*
 * The phone Series tab. It reads SeriesViewModel's state and branches on Loading, Error and Ready.
 * In Ready, a row of category chips drives a category id held only in this composable, not in the
 * view model. The grid shows either that category's series or the latest-added list, and a poster
 * tap passes the series id to onOpenSeries.
 */
package com.solsavan.app.ui.mobile

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.series.SeriesUiState
import com.solsavan.app.ui.series.SeriesViewModel
import com.solsavan.app.ui.shared.VodCategoryChip
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary

/**
 * Series tab: the TV app's SeriesViewModel as categories over a poster grid. A poster opens the
 * series (seasons and episodes) through [onOpenSeries], where episodes play as a series.
 */
@Composable
fun MobileSeriesScreen(
    creds: XtreamCredentials,
    onOpenSeries: (Int) -> Unit,
    @Suppress("UNUSED_PARAMETER") onPlayMovie: (String, String, String?) -> Unit,
) {
    val app = LocalContext.current.applicationContext as Application
    // The key includes the service id, so each service gets its own view-model instance instead of
    // showing another service's catalogue.
    val vm: SeriesViewModel = viewModel(key = "series-" + creds.serviceId) { SeriesViewModel(app, creds) }
    val strings = LocalStrings.current
    val state by vm.state.collectAsState()
    // null shows every series, newest first
    var categoryId by remember { mutableStateOf<String?>(null) }

    when (val s = state) {
        is SeriesUiState.Loading -> Box(Modifier.fillMaxSize().background(BgBase), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Accent, strokeWidth = 3.dp)
        }
        is SeriesUiState.Error -> Box(Modifier.fillMaxSize().background(BgBase), contentAlignment = Alignment.Center) {
            // The Error state shows only its message; this screen offers no retry.
            Text(s.msg, color = TextSecondary)
        }
        is SeriesUiState.Ready -> Column(Modifier.fillMaxSize().background(BgBase)) {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { VodCategoryChip(strings.all, categoryId == null) { categoryId = null } }
                // Chips are keyed by category id, and the chip whose id equals categoryId is drawn
                // as selected.
                items(s.categories, key = { it.id }) { c -> VodCategoryChip(c.name, categoryId == c.id) { categoryId = c.id } }
            }
            // An id missing from seriesByCategory gives an empty list and so an empty grid, rather
            // than falling back to the latest list.
            val shown = categoryId?.let { s.seriesByCategory[it].orEmpty() } ?: s.latestAdded
            // Adaptive(110dp) fits as many columns of at least 110dp as the width allows. A
            // 360dp-wide grid gets three.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(110.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keyed by seriesId, so the ids in the shown list must be unique.
                items(shown, key = { it.seriesId }) { series -> PosterCard(series.name, series.cover) { onOpenSeries(series.seriesId) } }
            }
        }
    }
}
