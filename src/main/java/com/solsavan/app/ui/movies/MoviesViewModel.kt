/*
 * Exposes the movie screen's state by mirroring the shared ContentRepository VOD data into a
 * MoviesUiState flow, and fetches extended details for whichever movie is selected. On creation it
 * starts collecting the repository. Only if the repository is still empty does it trigger a
 * preload, whose failure becomes an Error state unless data has already arrived. Selecting a movie
 * clears the old info and starts a single tracked detail request. Dismissing clears both selection
 * flows.
 */
package com.solsavan.app.ui.movies

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamVodInfo
import com.solsavan.app.data.xtream.XtreamVodStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MoviesViewModel(
    app: Application,
    private val creds: XtreamCredentials,
) : AndroidViewModel(app) {

    private val api = XtreamApi(creds)

    private val _state = MutableStateFlow<MoviesUiState>(MoviesUiState.Loading)
    val state: StateFlow<MoviesUiState> = _state

    // Pelicula seleccionada para preview/detalle
    private val _selectedMovie = MutableStateFlow<XtreamVodStream?>(null)
    val selectedMovie: StateFlow<XtreamVodStream?> = _selectedMovie

    // Info extendida de la peli seleccionada
    private val _movieInfo = MutableStateFlow<XtreamVodInfo?>(null)
    val movieInfo: StateFlow<XtreamVodInfo?> = _movieInfo

    private val _infoLoading = MutableStateFlow(false)
    val infoLoading: StateFlow<Boolean> = _infoLoading
    /**
     * Holds the only in-flight detail request, so that a new selection can cancel it.
     */
    private var infoJob: Job? = null

    init {
        // Escuchar cambios globales del ContentRepository
        viewModelScope.launch {
            // Null emissions are skipped, so the state stays Loading or Error until real data
            // arrives.
            ContentRepository.vod.collect { data ->
                if (data != null) {
                    _state.value = MoviesUiState.Ready(
                        categories = data.categories,
                        moviesByCategory = data.byCategory,
                        featured   = data.featured,
                        latestAdded = data.latest,
                    )
                }
            }
        }
        // Si el repo ya tiene datos, se reflejan inmediatamente
        // Si no, iniciar carga
        if (ContentRepository.vod.value == null) {
            viewModelScope.launch {
                runCatching {
                    ContentRepository.preload(getApplication(), creds)
                }.onFailure { e ->
                    if (_state.value !is MoviesUiState.Ready)
                        _state.value = MoviesUiState.Error(e.message ?: "Error")
                }
            }
        }
    }

    /**
     * forceRefresh is not read here; the call only reruns preload, and any failure is swallowed,
     * leaving the current state unchanged.
     */
    fun load(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            runCatching {
                ContentRepository.preload(getApplication(), creds)
            }
        }
    }

    fun selectMovie(movie: XtreamVodStream?) {
        _selectedMovie.value = movie
        _movieInfo.value     = null
        if (movie == null) return

        // The previous movie's request is cancelled, so its late reply can't replace this one.
        infoJob?.cancel()
        infoJob = viewModelScope.launch {
            _infoLoading.value = true
            try {
                _movieInfo.value = api.getVodInfo(movie.streamId)
            } catch (e: Exception) {
                // Cancellation is rethrown, so a superseded request ends here. Other failures
                // leave movieInfo null and fall through to clear the loading flag.
                if (e is CancellationException) throw e
            }
            _infoLoading.value = false
        }
    }

    fun dismissDetail() {
        _selectedMovie.value = null
        _movieInfo.value = null
    }
}
