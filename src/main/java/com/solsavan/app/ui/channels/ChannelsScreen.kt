/*
 * Builds the live TV screen from ChannelsViewModel's state and the shared LivePlayerManager
 * player: a category column, the filtered channel list and a preview pane, replaced by a
 * full-screen player while fullPlayerIndex is zero or more. Choosing a channel copies the visible,
 * PIN-filtered list into PlayerState, which the full player and the goNext, goPrev and playCurrent
 * helpers then walk by index. One PlayerView at a time holds the player: the preview registers
 * itself as miniPlayerView, and the full player detaches it before attaching its own.
 * FocusRequesters steer D-pad focus, and effects request it again on entry and after the full
 * player closes.
 */
package com.solsavan.app.ui.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.ui.PlayerView
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.parental.ParentalStore
import com.solsavan.app.data.player.LivePlayerManager
import com.solsavan.app.data.player.PlayerState
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.data.xtream.XtreamLiveStream
import com.solsavan.app.ui.player.ExoPlayerViewDisposeEffect
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.BgCardSel
import com.solsavan.app.ui.theme.BgPreview
import com.solsavan.app.ui.theme.ErrorRed
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Live channels: categories ("all" first), the chosen category's channels with the programme on
 * now, and a preview with the short EPG. A tap previews a channel, a second tap or OK opens it
 * full screen, where up and down change channel. Adult categories open only with the parental PIN,
 * and their channels stay out of "all" until then. A long press toggles a favourite.
 */
@Composable
fun ChannelsScreen(
    creds: XtreamCredentials,
    onPlayChannel: (String) -> Unit,
    onSwitchAccount: () -> Unit,
    onExitApp: () -> Unit,
    initialOpenChannelId: Int? = null,
) {
    val context = LocalContext.current
    val strings = LocalStrings.current
    // The factory runs only when this owner has no ChannelsViewModel yet, so the model keeps the
    // creds it was first built with.
    val vm = viewModel { ChannelsViewModel(creds) }
    val state by vm.state.collectAsState()
    val scope = rememberCoroutineScope()
    // The preview needs the shared player; MainActivity normally has created it already.
    LivePlayerManager.getOrInit(context)

    // Held with remember, not rememberSaveable, so the unlock is lost when the screen leaves
    // composition or the activity is recreated, and then the PIN is asked again.
    var adultUnlocked by remember { mutableStateOf(false) }
    // Id of the category waiting for the PIN; a non-null value shows the PIN dialog.
    var pinFor by remember { mutableStateOf<String?>(null) }
    var pinText by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf(false) }

    // A value of -1 shows the list; any other value is PlayerState's index of the channel in the
    // full player.
    val fullPlayerIndex = remember { mutableIntStateOf(-1) }
    val showControls = remember { mutableStateOf(false) }
    // wakeControls bumps this, and each new value restarts the hide-timer effect below.
    val controlsKey = remember { mutableIntStateOf(0) }
    val firstCategoryFR = remember { FocusRequester() }
    val selectedFR = remember { FocusRequester() }
    val firstChannelFR = remember { FocusRequester() }
    val lastFocusedId = remember { mutableStateOf<Int?>(null) }
    val listState = rememberLazyListState()
    // Short EPG of the selected channel shown in the preview; it is handed to ShortEpgLoader
    // together with that channel.
    val epgEntries = remember { mutableStateOf<List<XtreamEpgEntry>>(emptyList()) }

    // Playback pauses when the app goes to the background and stops when the screen leaves.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Pauses only on ON_STOP, and only when isInitialized reports that the player exists.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && LivePlayerManager.isInitialized) LivePlayerManager.player.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // This is the last expression of the effect, so its result is the effect's dispose
        // handler.
        LivePlayerDisposable(lifecycleOwner, observer)
    }

    val ready = state as? ChannelsUiState.Ready
    // Recomputed only when the category list changes, not on every recomposition.
    val adultIds = remember(ready?.categories) { ParentalStore.adultCategoryIds(ready?.categories.orEmpty()) }
    // Example: with "all" selected and adult category 7 locked, the channels of category 7 are
    // dropped here; after the PIN they stay in the list.
    val streams = ready?.filtered.orEmpty().filter { adultUnlocked || it.categoryId !in adultIds }
    val selected = ready?.selectedStream
    // False when the selected channel is outside the current filter, for instance after a category
    // change; focus then goes to the first row instead.
    val selectedInList = selected != null && streams.any { it.streamId == selected.streamId }

    // Selects the channel, makes the visible list PlayerState's list and plays it in the preview.
    fun preview(stream: XtreamLiveStream) {
        vm.selectStream(stream)
        PlayerState.creds = creds
        // The filtered list goes in, not all streams, so up and down in the full player walk only
        // channels the user can see and skip locked adult ones.
        PlayerState.streams = streams
        // indexOfFirst gives -1 when the channel is not in the list, and that is coerced to 0, the
        // first channel.
        PlayerState.currentIndex = streams.indexOfFirst { it.streamId == stream.streamId }.coerceAtLeast(0)
        LivePlayerManager.play(creds.liveStreamUrl(stream.streamId, "ts"))
    }
    val onTap: (XtreamLiveStream) -> Unit = { preview(it) }
    // preview must run first because it sets PlayerState.currentIndex, which playCurrent reads to
    // choose what to open. The report runs in the composition's scope, so it is cancelled if the
    // screen leaves.
    val onDoubleTap: (XtreamLiveStream) -> Unit = { stream ->
        preview(stream)
        playCurrent(creds, fullPlayerIndex)
        wakeControls(showControls, controlsKey)
        scope.launch { reportFullScreenOpen(creds, stream) }
    }
    // A null id is checked first and is never gated by the PIN.
    val onSelectCategory: (String?) -> Unit = { id ->
        if (id != null && id in adultIds && !adultUnlocked) {
            // The category is not selected yet; the dialog selects it after a correct PIN.
            pinFor = id; pinText = ""; pinError = false
        } else vm.selectCategory(id)
    }

    // The channel handed over by home or search is selected once the list is there.
    LaunchedEffect(ready != null) {
        // Keyed on ready != null, so this runs once the state turns Ready, and again if it falls
        // back and returns; with no id handed over nothing matches and the effect ends.
        val stream = ready?.allStreams?.firstOrNull { it.streamId == initialOpenChannelId } ?: return@LaunchedEffect
        // A channel hidden by the filter, such as one in a locked adult category, is not
        // previewed.
        if (streams.any { it.streamId == stream.streamId }) preview(stream)
    }
    LaunchedEffect(selected?.streamId) {
        // A new selection restarts the effect, which cancels the coroutine of the previous load.
        if (selected != null) ShortEpgLoader(creds, selected, epgEntries).load()
    }
    LaunchedEffect(controlsKey.intValue) {
        // The value 0 is the start, before any wake, so no timer runs; after that each bump waits
        // 4 s and then hides the controls.
        if (controlsKey.intValue > 0) { delay(4_000); showControls.value = false }
    }
    // Focus goes to the channel list on entry and when the full player closes.
    LaunchedEffect(fullPlayerIndex.intValue < 0, streams.isNotEmpty()) {
        if (fullPlayerIndex.intValue < 0 && streams.isNotEmpty()) {
            // Lets the list compose its rows first, because requesting focus from a FocusRequester
            // not yet attached to a node throws.
            delay(100)
            restoreChannelListFocus(selected, streams, listState, selectedInList, selectedFR, firstChannelFR, lastFocusedId)
        }
    }

    if (fullPlayerIndex.intValue >= 0) {
        // Everything remembered above this return survives the switch, so the list's scroll state
        // and selection are there again when the full player closes.
        FullPlayer(creds, ready, fullPlayerIndex, showControls, controlsKey)
        return
    }

    Column(Modifier.fillMaxSize().background(BgBase)) {
        TopBar(strings.navHome, strings.navMovies, strings.navSeries, strings.navSearch, strings.navSettings, onPlayChannel) {
            TextButton(onClick = onSwitchAccount) { with(SwitchAccountLabel(strings)) { invoke() } }
            TextButton(onClick = onExitApp) { Text(strings.exit, color = TextSecondary) }
        }
        when (val st = state) {
            is ChannelsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Accent)
            }
            is ChannelsUiState.Error -> Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Text(st.msg, color = TextSecondary)
                Spacer(Modifier.height(12.dp))
                Button(onClick = ChannelsViewModelLoad(vm)) { with(RetryButtonLabel(strings)) { invoke() } }
            }
            is ChannelsUiState.Ready -> Row(Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                val cats = st.categories
                // runCatching absorbs the throw when the target row is not composed, such as a
                // selected row scrolled out of the lazy list.
                val toChannels = { runCatching { if (selectedInList) selectedFR.requestFocus() else firstChannelFR.requestFocus() }; Unit }
                LazyColumn(Modifier.width(220.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    item { AllCategoryItemContent(st.selectedCategoryId, firstCategoryFR, {}, toChannels, onSelectCategory)(this) }
                    val categoryContent = CategoryListItemContent(cats, st.selectedCategoryId, {}, toChannels, onSelectCategory)
                    // Row keys come from the category id, and Compose needs the keys within one
                    // lazy list to be unique.
                    items(cats.size, CategoryItemKey({ it.id }, cats), CategoryItemContentType(CategoryNoContentType, cats)) { index ->
                        categoryContent(this, index)
                    }
                }
                // Also shown when the adult lock hides every channel of the current filter.
                if (streams.isEmpty()) {
                    Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                        Text(strings.channelsEmpty, color = TextSecondary)
                    }
                } else {
                    val rowContent = ChannelListItemContent(
                        streams, selected, st.favorites, st.epgMap, streams, onTap, onDoubleTap,
                        ChannelsViewModelToggleFavorite(vm), selectedFR, firstChannelFR, lastFocusedId
                    )
                    LazyColumn(Modifier.weight(1f).fillMaxHeight(), state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(
                            streams.size,
                            ChannelItemKey({ it.streamId }, streams),
                            ChannelItemContentType(ChannelNoContentType, streams)
                        ) { index -> rowContent(this, index) }
                    }
                }
                // The preview stays composed in every Ready state and shows the empty prompt while
                // nothing is selected.
                ChannelPreview(selected, epgEntries.value, strings.channelsEmptyPrompt, Modifier.width(360.dp).fillMaxHeight())
            }
        }
    }

    // categoryId is the id captured when the PIN was requested, and a correct PIN selects exactly
    // that category.
    pinFor?.let { categoryId ->
        AlertDialog(
            onDismissRequest = { pinFor = null },
            title = { Text(strings.profilePin) },
            text = {
                Column {
                    Text(strings.profilePinHint)
                    // The field keeps digits only, at most 8, and clears an earlier error: typing
                    // "12a345678" leaves "12345678".
                    OutlinedTextField(
                        value = pinText,
                        onValueChange = { pinText = it.filter { c -> c.isDigit() }.take(8); pinError = false },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                    )
                    if (pinError) Text(strings.profilePinWrong, color = ErrorRed)
                }
            },
            // A wrong PIN keeps the category closed and clears the field.
            confirmButton = {
                TextButton(onClick = {
                    if (ParentalStore.check(pinText)) {
                        // One correct PIN unlocks every adult category, and their channels in
                        // "all", for as long as adultUnlocked lasts.
                        adultUnlocked = true; pinFor = null; vm.selectCategory(categoryId)
                    } else { pinError = true; pinText = "" }
                }) { ParentalPinAcceptLabel(strings) }
            },
            dismissButton = { TextButton(onClick = { pinFor = null }) { ParentalPinCancelLabel(strings) } },
            containerColor = BgCard
        )
    }
}

/** Main sections on top (through [onNavigate]) and the account actions at the right. */
@Composable
private fun TopBar(
    home: String, movies: String, series: String, search: String, settings: String,
    onNavigate: (String) -> Unit,
    actions: @Composable () -> Unit
) {
    // Routes go to onNavigate as plain strings, and the caller decides what each one opens.
    val dests = listOf(
        MainDest(Icons.Filled.Home, home, "home"),
        MainDest(Icons.Filled.Movie, movies, "movies"),
        MainDest(Icons.Filled.VideoLibrary, series, "series"),
        MainDest(Icons.Filled.Search, search, "search"),
        MainDest(Icons.Filled.Settings, settings, "settings"),
    )
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        dests.forEach { d ->
            TextButton(onClick = { onNavigate(d.route) }) {
                Icon(d.icon, null, Modifier.size(18.dp), tint = TextSecondary)
                Spacer(Modifier.width(6.dp))
                Text(d.label, color = TextSecondary, fontSize = 13.sp)
            }
        }
        // Takes the remaining width so the account actions sit at the right end.
        Spacer(Modifier.weight(1f))
        actions()
    }
}

/** Mini player of the selected channel with its name and short EPG. */
@Composable
private fun ChannelPreview(selected: XtreamLiveStream?, epg: List<XtreamEpgEntry>, emptyText: String, modifier: Modifier) {
    // Remembered so one formatter serves every recomposition; its locale is the default at first
    // composition.
    val timeFmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(BgPreview).padding(10.dp)) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    // Not focusable, so D-pad focus never lands on the video and stays on the
                    // lists.
                    isFocusable = false
                    player = LivePlayerManager.player
                    // Registered so that FullPlayer can take the player away from this view; the
                    // dispose effect below clears it again.
                    LivePlayerManager.miniPlayerView = this
                }
            },
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)
        )
        // Without this, the manager would keep a reference to a view that has left the screen.
        DisposableEffect(Unit) { onDispose { LivePlayerManager.miniPlayerView = null } }
        Spacer(Modifier.height(8.dp))
        Text(selected?.name ?: emptyText, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(6.dp))
        if (selected != null) {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                items(epg.size, contentType = EpgItemContentType(EpgItemNoContentType, epg)) { index -> EpgEntryItem(epg, index, timeFmt) }
            }
        }
    }
}

/** Full-screen player of PlayerState's current channel; back returns to the list. */
@Composable
private fun FullPlayer(
    creds: XtreamCredentials,
    ready: ChannelsUiState.Ready?,
    fullPlayerIndex: MutableIntState,
    showControls: MutableState<Boolean>,
    controlsKey: MutableIntState,
) {
    // Holds the full-screen view for ExoPlayerViewDisposeEffect once the factory has built it.
    val fullViewRef = remember { mutableStateOf<PlayerView?>(null) }
    val keyFR = remember { FocusRequester() }
    DisposableEffect(Unit) { ExoPlayerViewDisposeEffect(fullViewRef) }
    // Back only resets the index; ChannelsScreen then recomposes into the list, and its focus
    // effect moves focus to the channels.
    BackHandler { fullPlayerIndex.intValue = -1 }
    // Waits 50 ms so the Box is attached before it asks for focus; without focus, its onKeyEvent
    // receives no keys.
    LaunchedEffect(Unit) { delay(50); runCatching { keyFR.requestFocus() } }
    // getOrNull yields null for an index past the end of the list, and then no overlay is drawn.
    val stream = PlayerState.streams.getOrNull(fullPlayerIndex.intValue)
    // clickable also makes the Box focusable, which keyFR needs in order to take focus.
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .focusRequester(keyFR)
            .onKeyEvent(ChannelsScreenKeyHandler(creds, fullPlayerIndex, showControls, controlsKey))
            .clickable { wakeControls(showControls, controlsKey) }
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    isFocusable = false
                    // Detaches the preview first, so the shared player renders into one PlayerView
                    // at a time.
                    LivePlayerManager.miniPlayerView?.player = null
                    player = LivePlayerManager.player
                    fullViewRef.value = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        if (showControls.value && stream != null) {
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0xCC000000)).padding(horizontal = 24.dp, vertical = 14.dp)) {
                Text(stream.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The lines for the programme on now and the next one are left out when the state
                // has no EPG for them.
                ready?.currentEpg(stream.streamId)?.let { Text(it.title, color = Accent, fontSize = 13.sp) }
                ready?.nextEpg(stream.streamId)?.let { Text(it.title, color = TextSecondary, fontSize = 12.sp) }
            }
        }
    }
}

/** One category of the left column; left and right leave the column. */
@Composable
internal fun CategoryItem(
    name: String,
    selected: Boolean,
    focusRequester: FocusRequester?,
    onNavigateLeft: () -> Unit,
    onNavigateRight: () -> Unit,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // A null requester adds nothing, so only items that are given one can be focused by request.
    // Selection wins over focus for the fill colour, and focus still shows as the white border.
    Text(
        name,
        color = if (selected || focused) Color.White else TextSecondary,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) false
                else when (ev.key) {
                    // Only left and right on key down are consumed; key up and other keys return
                    // false and go on, so up and down keep their default focus moves inside the
                    // column.
                    Key.DirectionLeft -> { onNavigateLeft(); true }
                    Key.DirectionRight -> { onNavigateRight(); true }
                    else -> false
                }
            }
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) Accent.copy(alpha = 0.25f) else if (focused) BgCardSel else Color.Transparent)
            .border(if (focused) 2.dp else 0.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}

/**
 * One channel row: logo, name and the programme on now. A tap on an unselected row calls [onTap],
 * a tap on the selected row or OK calls [onDoubleTap]; a long press toggles the favourite.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChannelItem(
    stream: XtreamLiveStream,
    isSelected: Boolean,
    isFav: Boolean,
    nowPlaying: XtreamEpgEntry?,
    onTap: () -> Unit,
    onDoubleTap: () -> Unit,
    onFavoriteToggle: () -> Unit,
    onFocus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    // The preview key handler runs before combinedClickable sees the key, so OK or Enter always
    // calls onDoubleTap and opens full screen, even on an unselected row, while a touch tap on
    // such a row only previews. Example: the first tap calls onTap and selects the row; the next
    // tap sees isSelected true and calls onDoubleTap. onFocus runs each time the row gains focus,
    // not when it loses it.
    Row(
        modifier.fillMaxWidth()
            .onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocus() }
            .onPreviewKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown && (ev.key == Key.Enter || ev.key == Key.DirectionCenter)) { onDoubleTap(); true } else false
            }
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) BgCardSel else BgCard)
            .border(if (focused) 2.dp else 0.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .combinedClickable(onClick = { if (isSelected) onDoubleTap() else onTap() }, onLongClick = onFavoriteToggle)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("${stream.num}", color = TextSecondary, fontSize = 12.sp, modifier = Modifier.width(32.dp))
        Column(Modifier.weight(1f)) {
            Text(stream.name, color = Color.White, fontSize = 14.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            nowPlaying?.let { Text(it.title, color = TextSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        if (isFav) Icon(Icons.Filled.Star, "★", Modifier.size(18.dp), tint = Accent)
    }
}

/** Shows the full player's controls and restarts their 4 s hide timer. */
internal fun wakeControls(showControls: MutableState<Boolean>, controlsKey: MutableIntState) {
    showControls.value = true
    // Example: going from 0 to 1 starts a 4 s timer; another wake 3 s later makes it 2, which
    // cancels that timer and starts a fresh 4 s one.
    controlsKey.intValue++
}

/** Next channel of PlayerState's list in the full player; stops at the end. */
internal fun goNext(creds: XtreamCredentials, fullPlayerIndex: MutableIntState) {
    // PlayerState moves the index first, and playCurrent then reads it.
    PlayerState.goNext()
    playCurrent(creds, fullPlayerIndex)
}

/**
 * Previous channel, the counterpart of goNext: PlayerState moves the index, then playCurrent plays
 * that channel.
 */
internal fun goPrev(creds: XtreamCredentials, fullPlayerIndex: MutableIntState) {
    PlayerState.goPrev()
    playCurrent(creds, fullPlayerIndex)
}

/** Plays PlayerState's current channel full screen and adds it to the recently watched. */
private fun playCurrent(creds: XtreamCredentials, fullPlayerIndex: MutableIntState) {
    // Returns before touching fullPlayerIndex, so the screen stays as it is.
    val stream = PlayerState.currentStream ?: return
    // Any index of 0 or more switches ChannelsScreen to the full player; opening the channel at
    // list index 3 sets it to 3.
    fullPlayerIndex.intValue = PlayerState.currentIndex
    LivePlayerManager.play(creds.liveStreamUrl(stream.streamId, "ts"))
    // Runs for every channel shown full screen, including each change with up or down, but not for
    // previews.
    RecentChannelsStore.add(stream.streamId, stream.name, stream.streamIcon)
}
