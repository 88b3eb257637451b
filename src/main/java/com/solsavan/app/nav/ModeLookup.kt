package com.solsavan.app.nav

import android.content.Context
import com.solsavan.app.data.config.AppModeStore
import kotlinx.coroutines.flow.first

/** Reads the persisted app mode. */
suspend fun modeLookup(startupCtx: Context): String? =
    AppModeStore.getMode(startupCtx).first()
