/*
 * Holds the channels screen state as a StateFlow that starts as Loading and becomes Ready once the
 * shared content repository emits live categories and streams. On init it collects that repository
 * and also follows the player's current index, copying the playing stream into the selection.
 * After the first data arrives, short EPG listings are fetched in batches of eight and merged into
 * the Ready state. Selection, category and favorite changes apply only while the state is Ready
 * and are ignored otherwise.
 */
package com.solsavan.app.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.solsavan.app.data.favorites.FavoritesStore
import com.solsavan.app.data.player.PlayerState
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamApi
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.data.xtream.XtreamLiveStream

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ChannelsViewModel(private val creds: XtreamCredentials) : ViewModel() {

    private val api = XtreamApi(creds)
    private val _state = MutableStateFlow<ChannelsUiState>(ChannelsUiState.Loading)
    val state: StateFlow<ChannelsUiState> = _state

    /**
     * Guards loadEpgInBackground so that later repository emissions, even with changed streams,
     * never start a second fetch, and streams added later get no EPG.
     */
    private var epgStarted = false

    init {
        load()
        viewModelScope.launch {
            PlayerState.currentIndexFlow.collect {
                val s = PlayerState.currentStream ?: return@collect
                // Player changes that arrive before the first Ready state are dropped, not queued.
                val cur = _state.value as? ChannelsUiState.Ready ?: return@collect
                // No hacer nada si el canal actual ya está seleccionado
                if (cur.selectedStream?.streamId == s.streamId) return@collect
                _state.value = cur.copy(selectedStream = s)
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            // ContentRepository.live es un StateFlow: emite el valor actual de inmediato
            ContentRepository.live.collect { data ->
                data ?: return@collect
                val current = _state.value as? ChannelsUiState.Ready
                // The first emission builds Ready with no category or stream chosen, and later
                // ones replace only categories and streams, keeping selection, favorites and EPG.
                if (current == null) {
                    _state.value = ChannelsUiState.Ready(
                        categories  = data.categories,
                        allStreams   = data.streams,
                        selectedCategoryId = null,
                        selectedStream = null,
                        favorites   = FavoritesStore.favorites.value
                    )
                } else if (current.categories != data.categories || current.allStreams != data.streams) {
                    _state.value = current.copy(categories = data.categories, allStreams = data.streams)
                }
                // Iniciar EPG en segundo plano solo una vez
                if (!epgStarted) {
                    epgStarted = true
                    loadEpgInBackground(data.streams.map { it.streamId })
                }
            }
        }
    }

    private fun loadEpgInBackground(streamIds: List<Int>) {
        viewModelScope.launch {
            // Lotes de 8 canales
            streamIds.chunked(8).forEach { chunk ->
                if (_state.value !is ChannelsUiState.Ready) return@launch  // salir si el estado ya no es Ready
                val epgBatch = mutableMapOf<Int, List<XtreamEpgEntry>>()
                chunk.forEach { id ->
                    try {
                        val epg = api.getShortEpg(id)
                        if (epg.isNotEmpty()) epgBatch[id] = epg
                    } catch (e: Exception) {
                        // un fallo en un canal no detiene el lote
                    }
                }
                if (epgBatch.isNotEmpty()) {
                    // Re-reads the state after the network calls so that selections made in the
                    // meantime are kept, and exits if the state is no longer Ready.
                    val cur = _state.value as? ChannelsUiState.Ready ?: return@launch
                    _state.value = cur.copy(epgMap = cur.epgMap + epgBatch)
                }
                delay(80)  // pausa entre lotes
            }
        }
    }

    fun selectCategory(id: String?) {
        val cur = _state.value as? ChannelsUiState.Ready ?: return
        _state.value = cur.copy(selectedCategoryId = id)
    }

    fun toggleFavorite(streamId: Int) {
        val cur = _state.value as? ChannelsUiState.Ready ?: return
        FavoritesStore.toggle(streamId)
        // The new favorites set is read back from the store after toggling rather than computed
        // here.
        _state.value = cur.copy(favorites = FavoritesStore.favorites.value)
    }

    fun selectStream(stream: XtreamLiveStream) {
        val cur = _state.value as? ChannelsUiState.Ready ?: return
        _state.value = cur.copy(selectedStream = stream)
    }
}
