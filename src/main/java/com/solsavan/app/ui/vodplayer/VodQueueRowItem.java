/*
 * Draws one queue row in a lazy itemsIndexed block: the episode at the row index becomes a
 * VodQueueCard whose click sends its absolute queue position to onPick, and only index 0 gets the
 * focus requester.
 */
package com.solsavan.app.ui.vodplayer;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.focus.FocusRequester;

import com.solsavan.app.data.player.VodPlaylist;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * 队列行 item 回调：按 index 渲染一张 VodQueueCard，首行挂 firstFocus，点击时以队列绝对位置回调 onPick。
 */
public final class VodQueueRowItem implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    private final List<?> items;
    /**
     * Offset added to each row index, so with startAt 5 the row at index 2 reports position 7.
     */
    private final int startAt;
    private final Context context;
    private final FocusRequester firstFocus;
    private final Function1<Integer, Unit> onPick;
    private final Function0<Unit> onUp;

    public VodQueueRowItem(List<?> items, int startAt, Context context, FocusRequester firstFocus,
            Function1<Integer, Unit> onPick, Function0<Unit> onUp) {
        this.items = items;
        this.startAt = startAt;
        this.context = context;
        this.firstFocus = firstFocus;
        this.onPick = onPick;
        this.onUp = onUp;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer changed) {
        // Unboxes for the int overload; a null argument throws.
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C214@10657L26:LazyDsl.kt#428nma");
        // 按 Compose 约定计算参数变化位，参数未变时跳过本次重组
        int dirty;
        // Scope change bits are computed only when the caller left them unset: 4 means changed and
        // 2 means same, and index uses 32 and 16 the same way.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body runs unless the masked bits equal the skip pattern; for example changed 0 with
        // scope and index unchanged gives dirty 18, and 18 & 0x93 is not 146, so the body runs.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1091073711, dirty, -1,
                        "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)");
            }
            // The list must hold a VodPlaylist.Ep at every index, or the cast throws.
            VodPlaylist.Ep ep = (VodPlaylist.Ep) items.get(index);
            composer.startReplaceGroup(624448879);
            int position = startAt + index;
            FocusRequester requester = index == 0 ? firstFocus : null;
            composer.startReplaceGroup(-118395687);
            // The non-short-circuit | makes both changed calls record their values; the click
            // lambda is rebuilt on first composition or when onPick or position changes.
            boolean invalid = composer.changed(onPick) | composer.changed(position);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> {
                    onPick.invoke(position);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(remembered);
            }
            @SuppressWarnings("unchecked")
            Function0<Unit> onClick = (Function0<Unit>) remembered;
            composer.endReplaceGroup();
            VodPlayerScreenKt.VodQueueCard(context, ep, false, requester, onClick, onUp, composer, 384);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // Skipped rows keep their previous output.
        composer.skipToGroupEnd();
    }
}
