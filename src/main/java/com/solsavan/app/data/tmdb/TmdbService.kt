package com.solsavan.app.data.tmdb

import android.content.Context
import com.solsavan.app.data.config.ServerConfig
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.ServiceList

object TmdbService {

    private const val API_KEY  = "YOUR_TMDB_API_KEY"
    private val BASE get() = ServerConfig.tmdbApi

    // ─── Caché de posters (se mantiene en memoria y se persiste en disco entre
    // sesiones para no re-consultar TMDB en cada arranque) ────────────────────
    private val IMG_BASE get() = ServerConfig.tmdbImage + "/t/p/w342"
    private val posterCache = ConcurrentHashMap<String, String>()   // nombre normalizado → URL de poster ("" = sin poster)
    @Volatile private var posterCacheLoaded = false

    // ─── Limpieza y extracción precisa del título ─────────────────────────────
    // IPTV nombra las entradas como "Título (2024) ESP" o "4K | Título Película",
    // por eso se toma lo que hay tras la última barra vertical, se separa el año
    // y luego se eliminan corchetes, paréntesis y tags de calidad/idioma.
    private fun cleanTitle(raw: String): Pair<String, Int?> {
        // "4K | Title" keeps only " Title"; a name without a bar is used whole.
        var s = if (raw.contains("|")) raw.substringAfterLast("|") else raw
        // The year is read before parentheses are stripped, so "Title (2024) ESP" still yields
        // 2024. Only the first 19xx/20xx match is used.
        val year = Regex("(19|20)\\d{2}").find(s)?.value?.toIntOrNull()
        s = Regex("\\[[^\\]]*\\]").replace(s, " ")
        s = Regex("\\([^)]*\\)").replace(s, " ")
        s = Regex("(?i)\\b(4k|uhd|fhd|hd|sd|hdr|dolby|multi|dual|lat|latino|cast(ellano)?|esp|espanol|español|vose?|vos|sub(titulado)?|webdl|web-dl|bluray|brrip|dvdrip|x264|x265|hevc|ac3|aac|\\d{3,4}p)\\b").replace(s, " ")
        s = Regex("[._\\-:]+").replace(s, " ")
        s = Regex("\\s+").replace(s, " ").trim()
        return Pair(s, year)
    }

    // ─── Devuelve la primera clave encontrada ─────────────────────────────────
    suspend fun findTrailerKey(movieName: String, language: String = "es-ES"): String? =
        findTrailerKeys(movieName, language).firstOrNull()

    // ─── Busca trailers: primero en el idioma indicado, luego en-US; se detiene
    // en cuanto reúne 4 o más claves ──────────────────────────────────────────
    suspend fun findTrailerKeys(movieName: String, language: String = "es-ES"): List<String> =
        withContext(Dispatchers.IO) {
            // mutableSetOf keeps insertion order and drops duplicates, so keys from the requested
            // language come before English ones and a video listed under both languages counts
            // once.
            val results = mutableSetOf<String>()
            try {
                val (cleaned, year) = cleanTitle(movieName)
                // If cleaning removes everything, the trimmed raw name is searched instead.
                val query = URLEncoder.encode(cleaned.ifBlank { movieName.trim() }, "UTF-8")

                // The year-filtered search runs first. The unfiltered one is a fallback used only
                // when the first produced no keys, because the loop breaks once any key exists.
                val searchUrls = buildList {
                    if (year != null) add("$BASE/search/movie?query=$query&year=$year&api_key=$API_KEY&language=$language")
                    add("$BASE/search/movie?query=$query&api_key=$API_KEY&language=$language")
                }

                for (searchUrl in searchUrls) {
                    val searchResults = runCatching {
                        JSONObject(doGet(searchUrl)).optJSONArray("results")
                    }.getOrNull() ?: continue

                    // Only the top three search results are examined, each costing two video
                    // requests.
                    repeat(minOf(searchResults.length(), 3)) { i ->
                        val movieId = searchResults.getJSONObject(i).optInt("id", -1)
                        if (movieId != -1) {
                            // Primero el idioma indicado, luego inglés como respaldo
                            collectKeys(movieId, language, results)
                            collectKeys(movieId, "en-US", results)
                            // Stops at four or more keys. One movie can add several, so the list
                            // may exceed four.
                            if (results.size >= 4) return@withContext results.toList()
                        }
                    }
                    if (results.isNotEmpty()) break
                }
            } catch (_: Exception) { /* silencioso */ }
            results.toList()
        }

    private fun collectKeys(movieId: Int, lang: String, out: MutableSet<String>) {
        val videosUrl = "$BASE/movie/$movieId/videos?api_key=$API_KEY&language=$lang"
        val videos = runCatching {
            JSONObject(doGet(videosUrl)).optJSONArray("results")
        }.getOrNull() ?: return

        // Agrupa por tipo: primero "Trailer", luego el resto
        repeat(2) { priority ->
            for (j in 0 until videos.length()) {
                val v    = videos.getJSONObject(j)
                // Only YouTube keys are kept because getTrailerStreamUrl builds a YouTube watch
                // URL from them.
                if (v.optString("site") != "YouTube") continue
                val isTrailer = v.optString("type") == "Trailer"
                if (if (priority == 0) isTrailer else !isTrailer) {
                    val key  = v.optString("key")
                    if (key.isNotBlank()) out.add(key)
                }
            }
        }
    }

    // ─── Extrae URL directa (ExoPlayer) via NewPipeExtractor ─────────────────
    @Volatile private var newPipeReady = false

    private fun ensureNewPipe() {
        // Double-checked with the volatile flag so NewPipe.init runs once even when several
        // coroutines start together.
        if (!newPipeReady) synchronized(this) {
            if (!newPipeReady) {
                NewPipe.init(NewPipeDownloader())
                newPipeReady = true
            }
        }
    }

    suspend fun getTrailerStreamUrl(youtubeKey: String): String? =
        withContext(Dispatchers.IO) {
            try {
                ensureNewPipe()
                val youtubeUrl = "${ServerConfig.videoSite}/watch?v=$youtubeKey"
                val extractor  = ServiceList.YouTube.getStreamExtractor(youtubeUrl)
                extractor.fetchPage()

                // MP4 con mayor resolución disponible
                val bestMp4 = extractor.videoStreams
                    .filter { it.format?.suffix == "mp4" }
                    .maxByOrNull { stream ->
                        runCatching { stream.resolution.substringBefore("p").toInt() }.getOrElse { 0 }
                    }
                if (bestMp4 != null) return@withContext bestMp4.content

                // Sin MP4: HLS si existe, si no el primer stream de vídeo
                val hlsUrl = extractor.hlsUrl
                if (!hlsUrl.isNullOrBlank()) return@withContext hlsUrl

                extractor.videoStreams.firstOrNull()?.content
            } catch (_: Exception) {
                null
            }
        }

    // ─── HTTP helper ──────────────────────────────────────────────────────────
    private fun doGet(url: String): String {
        val okClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder().url(url).header("Accept", "application/json").build()
        // An empty body becomes "", which JSONObject rejects; callers catch that through
        // runCatching.
        return okClient.newCall(request).execute().use { it.body?.string().orEmpty() }
    }

    // helper opcional para detectar idioma del propio dispositivo
    fun detectLanguage(): String =
        if (Locale.getDefault().language == "es") "es-ES" else "en-US"

    // ─── Búsqueda de póster (carátula) por nombre ─────────────────────────────
    // Usa el endpoint de búsqueda de TMDB pero devuelve la URL del póster en vez
    // del trailer. Soporta películas y series (poster_path para ambos tipos en TMDB).

    // ─── Caché persistente de posters en disco ────────────────────────────────
    // Disponible de inmediato en el siguiente arranque sin llamar a TMDB.
    // Clave = nombre normalizado; valor = URL del poster ("" = sin resultado).
    private fun posterCacheFile(context: Context): File =
        File(context.filesDir, "tmdb_posters.json")

    private fun ensurePosterCacheLoaded(context: Context) {
        if (posterCacheLoaded) return
        // Locks on posterCache so only one caller reads the file.
        synchronized(posterCache) {
            if (posterCacheLoaded) return
            try {
                val f = posterCacheFile(context)
                if (f.exists()) {
                    val json = JSONObject(f.readText())
                    for (k in json.keys()) posterCache[k] = json.optString(k, "")
                }
            } catch (_: Throwable) { /* caché corrupto: se reconstruye solo */ }
            // The flag is set even when reading fails, so a corrupt file is not re-read on every
            // call; the next persist overwrites it with the in-memory map.
            posterCacheLoaded = true
        }
    }

    private fun persistPosterCache(context: Context) {
        try {
            val json = JSONObject()
            for ((k, v) in posterCache) json.put(k, v)
            posterCacheFile(context).writeText(json.toString())
        } catch (_: Throwable) { /* caché opcional */ }
    }

    // Quita año entre paréntesis o suelto, tags tipo [FHD], calidad y separadores,
    // para que "Batman (2022) [FHD] 1080p" busque igual que "Batman" a secas.
    private fun normalizeName(name: String): String {
        var s = name.lowercase().trim()
        // Example: "Batman (2022) [FHD] 1080p" becomes "batman" after these steps.
        s = s.replace(Regex("""\(?\b(19|20)\d{2}\b\)?"""), " ")
        s = s.replace(Regex("""\b(hd|fhd|uhd|4k|sd|hq|1080p?|720p?|480p?|2160p?|dual|multi|lat(ino)?|cast(ellano)?|esp|vose?|sub)\b"""), " ")
        s = s.replace(Regex("""[\[\]()|:_.\-]+"""), " ")
        s = s.replace(Regex("""\s+"""), " ").trim()
        return s
    }

    // Devuelve URL de poster (w342) o null si TMDB no tiene coincidencia.
    // Consulta caché en memoria → disco → API. Persiste el resultado para no repetir
    // la consulta en arranques siguientes.
    suspend fun findPosterUrl(context: Context, name: String, isSeries: Boolean): String? =
        withContext(Dispatchers.IO) {
            try {
                ensurePosterCacheLoaded(context)
                // The normalized name is both the cache key and the search query, so differently
                // tagged names share one entry.
                val key = normalizeName(name)
                // A name that normalizes to nothing is not cached and not searched.
                if (key.isBlank()) return@withContext null
                // Caché hit (incluye "" = ya buscado y sin resultado → no reintentar)
                posterCache[key]?.let { return@withContext it.ifBlank { null } }

                val lang     = detectLanguage()
                val endpoint = if (isSeries) "search/tv" else "search/movie"
                val query    = URLEncoder.encode(key, "UTF-8")
                val url      = "$BASE/$endpoint?query=$query&api_key=$API_KEY&language=$lang"

                // A failed request or a response without results returns null and is not cached,
                // so the next call asks again.
                val results = runCatching {
                    JSONObject(doGet(url)).optJSONArray("results")
                }.getOrNull() ?: return@withContext null

                val posterUrl = run {
                    if (results.length() == 0) return@run ""
                    val poster = results.optJSONObject(0)
                        ?.optString("poster_path", "")
                        ?.takeIf { it.isNotBlank() && it != "null" }
                        ?: return@run ""
                    "$IMG_BASE$poster"
                }
                // Caching "" records a lookup that found nothing, so later calls return null
                // without a request.
                posterCache[key] = posterUrl  // "" = sin poster → no volver a preguntar a TMDB
                persistPosterCache(context)
                posterUrl.ifBlank { null }
            } catch (_: Exception) {
                null
            }
        }
}
