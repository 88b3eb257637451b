package com.solsavan.app.data.crash

import android.content.Context
import java.io.File

/** Keeps error reports, one line each, in crash_reports.log of the app's files. */
object CrashReporter {
    fun log(context: Context, tag: String, error: Throwable, extra: String) {
        runCatching {
            File(context.filesDir, "crash_reports.log")
                .appendText("${System.currentTimeMillis()} [$tag] ${error.javaClass.name}: ${error.message} | $extra\n")
        }
    }
}
