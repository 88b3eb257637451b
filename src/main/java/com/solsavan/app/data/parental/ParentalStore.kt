package com.solsavan.app.data.parental

import android.content.Context
import com.solsavan.app.data.xtream.XtreamCategory
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * Archivio globale (object) del PIN parentale.
 * PIN persistito in filesDir; default "0000" se non ancora impostato.
 */
object ParentalStore {
    /**
     * Before init, file is null, so load and persist do nothing and the PIN lives only in memory.
     */
    private var appContext: Context? = null
    private var file: File? = null

    private const val DEFAULT_PIN = "0000"
    private val _pin = MutableStateFlow(DEFAULT_PIN)
    val pin: StateFlow<String> = _pin

    // parole chiave per rilevare categorie "adult" dal nome
    private val ADULT_WORDS = listOf("adult", "adulto", "xxx", "porn", "+18", "18+", "eroti", "for adult")

    fun init(context: Context) {
        appContext = context.applicationContext
        file = File(context.applicationContext.filesDir, "parental.json")
        load()
    }

    fun setPin(newPin: String) {
        // Non-digits are dropped before the 8-digit cap, so "12-34-56-78-9" becomes "12345678". A
        // result under 4 digits is ignored and the stored PIN stays as it was.
        val clean = newPin.filter { it.isDigit() }.take(8)
        if (clean.length >= 4) {
            _pin.value = clean
            persist()
        }
    }

    fun check(pin: String): Boolean = pin == _pin.value

    /** true se il nome categoria suggerisce contenuto "adulti" */
    fun isAdultName(name: String?): Boolean {
        if (name == null) return false
        val n = name.lowercase().trim()
        return ADULT_WORDS.any { n.contains(it) }
    }

    /** Insieme di category_id "adult" dato l'elenco (matching sul nome) */
    fun adultCategoryIds(categories: List<XtreamCategory>): Set<String> =
        categories.filter { isAdultName(it.name) }.map { it.id }.toSet()

    private fun load() {
        val file = file ?: return
        // A missing file resets to the default. An unreadable or malformed file leaves the current
        // value untouched, because runCatching swallows the error.
        if (!file.exists()) { _pin.value = DEFAULT_PIN; return }
        runCatching {
            val o = JSONObject(file.readText())
            // A blank stored pin also falls back to the default.
            _pin.value = o.optString("pin", DEFAULT_PIN).ifBlank { DEFAULT_PIN }
        }
    }

    private fun persist() {
        val file = file ?: return
        runCatching {
            file.writeText(JSONObject().put("pin", _pin.value).toString())
        }
    }
}
