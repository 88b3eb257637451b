/*
 * Lists three selectable languages, each with code, label and flag.
 */
package com.solsavan.app.ui.theme

enum class AppLanguage(val code: String, val label: String, val flag: String) {
    ES("es", "Español", "🇪🇸"),
    EN("en", "English", "🇬🇧"),
    FR("fr", "Français", "🇫🇷"),
}
