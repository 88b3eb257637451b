package com.solsavan.app.data.vod

import android.content.Context
import java.io.File
import org.json.JSONObject

/**
 * VOD ses dili + altyazı tercihini saklar.
 * Cihaz-geneli (profile bağlı değil) — dosyaya tek JSON.
 */
object VodTrackPrefs {

    /** Altyazı kapalı tercihi. */
    const val SUB_OFF = "OFF"

    @Volatile var audioLangPref: String? = null
        private set
    @Volatile var subPref: String? = null   // dil veya SUB_OFF veya null (henüz seçilmedi)
        private set

    private var file: File? = null

    fun init(context: Context) {
        // Only the first call sets the file and loads; later calls are ignored.
        if (file != null) return
        file = File(context.filesDir, "vod_track_prefs.json")
        load()
    }

    fun setAudio(name: String?) {
        audioLangPref = name?.takeIf { it.isNotBlank() }
        persist()
    }

    /** nameOrOff: dil; SUB_OFF → altyazı kapalı; null/boş → "seçilmedi". */
    fun setSub(nameOrOff: String?) {
        // Blank collapses to null; persist writes null as an empty string and load reads blank
        // back as null.
        subPref = nameOrOff?.takeIf { it.isNotBlank() }
        persist()
    }

    private fun load() {
        val f = file ?: return
        if (!f.exists()) return
        try {
            val o = JSONObject(f.readText())
            audioLangPref = o.optString("audio").ifBlank { null }
            subPref = o.optString("sub").ifBlank { null }
        } catch (_: Throwable) {}
    }

    private fun persist() {
        // Before init, setters change memory only.
        val f = file ?: return
        try {
            val o = JSONObject().apply {
                put("audio", audioLangPref ?: "")
                put("sub", subPref ?: "")
            }
            f.writeText(o.toString())
        } catch (_: Throwable) {}
    }
}
