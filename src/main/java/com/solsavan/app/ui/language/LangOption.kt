package com.solsavan.app.ui.language

import com.solsavan.app.ui.theme.AppLanguage

/**
 * One row per selectable language; data-class equality compares all four fields.
 */
internal data class LangOption(
    val lang: AppLanguage,
    val flag: String,
    val nativeName: String,
    val continueLabel: String
)
