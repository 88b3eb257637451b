/*
 * Holds the series screen's state. The init collector turns every non-null value of
 * ContentRepository.series into SeriesUiState.Ready, and the preload calls fill that repository
 * flow rather than setting state directly. The detail pane uses selectedSeries, seriesInfo and
 * infoLoading. selectSeries sets them and dismissDetail clears the first two. Series info is
 * fetched per series through an XtreamApi built from the same credentials.
 */
package com.solsavan.app.ui.series

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.data.xtream.XtreamSeriesInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SeriesViewModel(
    app: Application,
    private val creds: XtreamCredentials
) : AndroidViewModel(app) {

    private val api = XtreamApi(creds)

    private val _state = MutableStateFlow<SeriesUiState>(SeriesUiState.Loading)
    val state: StateFlow<SeriesUiState> = _state

    private val _selectedSeries = MutableStateFlow<XtreamSeries?>(null)
    val selectedSeries: StateFlow<XtreamSeries?> = _selectedSeries

    private val _seriesInfo = MutableStateFlow<XtreamSeriesInfo?>(null)
    val seriesInfo: StateFlow<XtreamSeriesInfo?> = _seriesInfo

    private val _infoLoading = MutableStateFlow(false)
    val infoLoading: StateFlow<Boolean> = _infoLoading
    /**
     * Holds the latest info fetch so that selectSeries can cancel it before it starts another.
     */
    private var infoJob: Job? = null

    init {
        viewModelScope.launch {
            // Null values are skipped, so a Ready state already shown stays until new data
            // arrives.
            ContentRepository.series.collect { data ->
                if (data != null) {
                    _state.value = SeriesUiState.Ready(
                        categories  = data.categories,
                        seriesByCategory = data.byCategory,
                        featured    = data.featured,
                        latestAdded = data.latest
                    )
                }
            }
        }
        // Preload runs only when the repository has no data yet. The Error state is set only if
        // Ready hasn't been reached, so an error never replaces content already shown.
        if (ContentRepository.series.value == null) {
            viewModelScope.launch {
                runCatching { ContentRepository.preload(getApplication(), creds) }
                    .onFailure { if (_state.value !is SeriesUiState.Ready) _state.value = SeriesUiState.Error(it.message ?: "Error") }
            }
        }
    }

    fun load(forceRefresh: Boolean = false) {
        // Failures are dropped here. Any new data reaches state through the init collector.
        viewModelScope.launch {
            runCatching { ContentRepository.preload(getApplication(), creds) }
        }
    }

    fun selectSeries(series: XtreamSeries?) {
        _selectedSeries.value = series
        // Old info is cleared first so that the detail view doesn't show the previous series' data
        // while the new fetch runs.
        _seriesInfo.value     = null
        if (series == null) return
        // The previous series' fetch is cancelled, so its late reply can't replace this one.
        infoJob?.cancel()
        infoJob = viewModelScope.launch {
            _infoLoading.value = true
            // On failure the info is left as it is
            try { _seriesInfo.value = api.getSeriesInfo(series.seriesId) } catch (e: Exception) { if (e is CancellationException) throw e }
            _infoLoading.value = false
        }
    }

    fun dismissDetail() {
        _selectedSeries.value = null
        _seriesInfo.value     = null
    }
}
