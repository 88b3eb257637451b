package com.solsavan.app.nav

import android.content.Context

import com.solsavan.app.data.config.AppModeStore

import kotlinx.coroutines.flow.first

// Returns the first stored app mode value.
internal suspend fun readAppMode(ctx: Context): String? =
    AppModeStore.getMode(ctx).first()
