package com.solsavan.app.nav

import kotlinx.coroutines.flow.first

/** Reads the persisted app mode. */
suspend fun modeLookup(startupCtx: android.content.Context): String? =
    com.solsavan.app.data.config.AppModeStore.getMode(startupCtx).first()
