/*
 * Fetches and parses the JSON actions of an Xtream-style player API into the app's model classes:
 * live channels, movies, series, their categories, detail records and short EPG listings. Each
 * public call is a suspend function that switches to Dispatchers.IO, gets its URL from
 * creds.playerApiUrl and issues one GET through a single shared OkHttp client. Small responses are
 * read whole and parsed with org.json. The large list endpoints go through streamArray, which
 * hands an Android JsonReader to a per-type parse loop. Errors are handled differently on each
 * path: the whole-body helpers turn them into empty or null results, while streamed lists let
 * exceptions reach the caller.
 */
package com.solsavan.app.data.xtream

import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.TlsVersion
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance is bound to one set of credentials, but all instances share the companion's
 * client, so creating many XtreamApi objects does not create new OkHttpClients.
 */
class XtreamApi(internal val creds: XtreamCredentials) {

    companion object {
        /**
         * Built on first use and then reused by every instance. The 90 s call timeout caps the
         * whole request, including reading the response body, on top of the 20 s connect limit and
         * the 60 s limit per read.
         */
        private val client by lazy {
            // Starts from COMPATIBLE_TLS but also allows TLS 1.1 and 1.0, so a server that only
            // offers older protocols can still complete a handshake.
            val legacyTls = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .build()
            OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .callTimeout(90, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, legacyTls, ConnectionSpec.CLEARTEXT))
                .build()
        }
    }

    // Devuelve array seguro (nunca null)
    private fun getJsonArray(url: String): JSONArray =
        try { JSONArray(doGet(url)) } catch (_: Throwable) { JSONArray() }

    // Devuelve objeto, puede ser null si la respuesta no es { ... }
    private fun getJsonObject(url: String): JSONObject? =
        try { JSONObject(doGet(url)) } catch (_: Throwable) { null }

    // Un fallo de TLS no se reintenta por http://: las credenciales van en la URL
    private fun doGet(url: String): String = executeGet(url)

    /**
     * Blocks the calling thread; the public methods reach it only from inside
     * withContext(Dispatchers.IO). The use block closes the response on every path. A non-2xx
     * status becomes an exception carrying the code, for example "HTTP 403", and the body is read
     * fully into one string.
     */
    private fun executeGet(url: String): String {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "TopPlayer/1.0")
            .build()
        return client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            resp.body?.string() ?: throw IllegalStateException("Respuesta vacía")
        }
    }

    /** Trae el array JSON en streaming */
    private fun <T> streamArray(url: String, parse: (JsonReader) -> List<T>): List<T> =
        executeStream(url, parse)

    /**
     * Sends the same request as executeGet, but parses the body incrementally from its character
     * stream instead of buffering it. A list with thousands of entries is therefore never held as
     * a single string. Both use blocks close the reader and the response, even when returning from
     * inside them. A top-level value that is not an array yields an empty list. HTTP errors, I/O
     * errors and malformed JSON are not caught here and propagate out of the public method.
     */
    private fun <T> executeStream(url: String, parse: (JsonReader) -> List<T>): List<T> {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "TopPlayer/1.0")
            .build()
        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val body = resp.body ?: throw IllegalStateException("Respuesta vacía")
            JsonReader(body.charStream()).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_ARRAY) return emptyList()
                // parse receives the reader positioned before the array and must consume it itself
                // with beginArray and endArray.
                return parse(reader)
            }
        }
    }

    // Lee cualquier valor como texto; null y objetos/arrays dan ""
    private fun JsonReader.nextStringLenient(): String = when (peek()) {
        JsonToken.NULL -> { nextNull(); "" }
        // Booleans become "true" or "false" rather than being dropped.
        JsonToken.BOOLEAN -> nextBoolean().toString()
        // JsonReader.nextString also accepts a NUMBER token and returns its text, so a bare 5
        // comes back as "5".
        JsonToken.NUMBER, JsonToken.STRING -> nextString()
        else -> { skipValue(); "" }
    }

    // Lee cualquier valor como entero; lo que no se puede convertir da 0
    private fun JsonReader.nextIntLenient(): Int = when (peek()) {
        JsonToken.NULL -> { nextNull(); 0 }
        JsonToken.BOOLEAN -> { nextBoolean(); 0 }
        // nextInt throws NumberFormatException for a number that is not an exact int, such as
        // 12.5, and that exception leaves the streamed call.
        JsonToken.NUMBER -> nextInt()
        JsonToken.STRING -> {
            val s = nextString()
            // Quoted numbers are accepted: "42" gives 42, "42.9" fails toIntOrNull and is
            // truncated through Double to 42, and "abc" gives 0.
            s.toIntOrNull() ?: s.toDoubleOrNull()?.toInt() ?: 0
        }
        else -> { skipValue(); 0 }
    }

    // ── LIVE ──────────────────────────────────────────────────────────────

    suspend fun getLiveCategories(): List<XtreamCategory> = withContext(Dispatchers.IO) {
        // Any failure inside getJsonArray, including an HTTP error, arrives here as an empty
        // array, so the caller gets an empty list instead of an exception. An element that is not
        // an object makes getJSONObject throw, and that is not caught. optString yields "" for a
        // missing key.
        val arr = getJsonArray(creds.playerApiUrl("get_live_categories"))
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            XtreamCategory(o.optString("category_id"), o.optString("category_name"))
        }
    }

    suspend fun getLiveStreams(categoryId: String? = null): List<XtreamLiveStream> = withContext(Dispatchers.IO) {
        // With no category id the category_id parameter is left out entirely rather than sent
        // empty.
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        // Streaming parse
        streamArray(creds.playerApiUrl("get_live_streams", params)) { reader ->
            val list = ArrayList<XtreamLiveStream>(4096)
            reader.beginArray()
            while (reader.hasNext()) {
                // These fields are reset for every object, so a key missing from one channel falls
                // back to these defaults instead of keeping the previous channel's value.
                var streamId = 0; var num = 0; var name = ""
                var icon: String? = null; var epgChannelId: String? = null; var catId: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    // Unknown keys must be consumed with skipValue; otherwise the reader would
                    // still sit on their value and the next nextName call would fail. Blank text
                    // in the optional fields becomes null.
                    when (reader.nextName()) {
                        "stream_id"      -> streamId     = reader.nextIntLenient()
                        "num"            -> num          = reader.nextIntLenient()
                        "name"           -> name         = reader.nextStringLenient()
                        "category_id"    -> catId        = reader.nextStringLenient().ifBlank { null }
                        "epg_channel_id" -> epgChannelId = reader.nextStringLenient().ifBlank { null }
                        "stream_icon"    -> icon         = reader.nextStringLenient().ifBlank { null }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                list.add(XtreamLiveStream(streamId, name, icon, epgChannelId, catId, num))
            }
            reader.endArray()
            // The parsed list is then sorted by num. sortedBy is stable, so nums 3, 1, 2 come out
            // as 1, 2, 3, and channels with an equal num keep the server's order. A missing num
            // reads as 0 and sorts first.
            list
        }.sortedBy { it.num }
    }

    // ── VOD ───────────────────────────────────────────────────────────────

    suspend fun getVodCategories(): List<XtreamVodCategory> = withContext(Dispatchers.IO) {
        // Same shape as getLiveCategories: any failure collapses to an empty list.
        val arr = getJsonArray(creds.playerApiUrl("get_vod_categories"))
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            XtreamVodCategory(o.optString("category_id"), o.optString("category_name"))
        }
    }

    suspend fun getVodStreams(categoryId: String? = null): List<XtreamVodStream> = withContext(Dispatchers.IO) {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        // Unlike the live list, movies keep the server's order with no sort applied.
        streamArray(creds.playerApiUrl("get_vod_streams", params)) { reader ->
            val list = ArrayList<XtreamVodStream>(4096)
            reader.beginArray()
            while (reader.hasNext()) {
                var streamId = 0; var name = ""; var icon: String? = null
                var rating = 0f; var added = 0L; var catId: String? = null
                // "mp4" is used both when the key is absent and when its value is blank.
                var containerExt = "mp4"
                reader.beginObject()
                while (reader.hasNext()) {
                    // rating and added go through the text reader, so quoted and bare numbers both
                    // parse. "7.5" and 7.5 both give 7.5f, while "" or "N/A" give 0f. added falls
                    // back to 0 in the same way.
                    when (reader.nextName()) {
                        "container_extension" -> containerExt = reader.nextStringLenient().ifBlank { "mp4" }
                        "rating"              -> rating       = reader.nextStringLenient().toFloatOrNull() ?: 0f
                        "stream_id"           -> streamId     = reader.nextIntLenient()
                        "name"                -> name         = reader.nextStringLenient()
                        "added"               -> added        = reader.nextStringLenient().toLongOrNull() ?: 0L
                        "category_id"         -> catId        = reader.nextStringLenient().ifBlank { null }
                        "stream_icon"         -> icon         = reader.nextStringLenient().ifBlank { null }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                list.add(XtreamVodStream(streamId, name, icon, rating, added, catId, containerExt))
            }
            reader.endArray()
            list
        }
    }

    /** Obtiene detalles completos de una película VOD: sinopsis, cast, duración, etc. */
    suspend fun getVodInfo(vodId: Int): XtreamVodInfo? = withContext(Dispatchers.IO) {
        try {
            // Returns null when the body is not an object, when it has no "info" object, or when
            // anything below throws. The caller cannot tell these cases apart.
            val o = getJsonObject(creds.playerApiUrl("get_vod_info", mapOf("vod_id" to vodId.toString()))) ?: return@withContext null
            val info = o.optJSONObject("info") ?: return@withContext null
            val backdropArr = info.optJSONArray("backdrop_path")
            // Only the first backdrop entry is used. A blank first entry gives null rather than
            // falling through to later entries.
            val backdrop = if (backdropArr != null && backdropArr.length() > 0)
                backdropArr.optString(0).takeIf { it.isNotBlank() } else null
            // releasedate is preferred over release_date. The year keeps four characters only if
            // there are four: "2019-05-01" gives "2019", while "98" gives "". A missing
            // duration_secs gives 0.
            XtreamVodInfo(
                plot          = info.optString("plot"),
                cast          = info.optString("cast"),
                director      = info.optString("director"),
                year          = info.optString("releasedate").ifBlank { info.optString("release_date") }
                    .take(4).let { if (it.length == 4) it else "" },
                genre         = info.optString("genre"),
                durationSecs  = info.optLong("duration_secs"),
                backdropUrl   = backdrop,
                rating        = info.optString("rating").toFloatOrNull() ?: 0f,
            )
        } catch (_: Exception) { null }
    }

    // ── SERIES ────────────────────────────────────────────────────────────

    suspend fun getSeriesCategories(): List<XtreamVodCategory> = withContext(Dispatchers.IO) {
        // Series categories reuse XtreamVodCategory and follow the same empty-on-failure rule.
        val arr = getJsonArray(creds.playerApiUrl("get_series_categories"))
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            XtreamVodCategory(o.optString("category_id"), o.optString("category_name"))
        }
    }

    suspend fun getSeries(categoryId: String? = null): List<XtreamSeries> = withContext(Dispatchers.IO) {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        streamArray(creds.playerApiUrl("get_series", params)) { reader ->
            val list = ArrayList<XtreamSeries>(2048)
            reader.beginArray()
            while (reader.hasNext()) {
                // The two date spellings are stored separately, so release_date wins whichever key
                // appears first in the object.
                var releaseDate = ""
                var releaseDateAlt = ""
                var seriesId = 0; var name = ""; var plot = ""
                var cover: String? = null; var genre = ""; var rating5: Float? = null
                var ratingF: Float? = null; var catId: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "series_id"   -> seriesId    = reader.nextIntLenient()
                        "name"        -> name        = reader.nextStringLenient()
                        "plot"        -> plot        = reader.nextStringLenient()
                        "cover"       -> cover       = reader.nextStringLenient().ifBlank { null }
                        "genre"       -> genre       = reader.nextStringLenient()
                        "releaseDate" -> releaseDateAlt = reader.nextStringLenient()
                        "release_date"-> releaseDate = reader.nextStringLenient()
                        "rating"      -> ratingF = reader.nextStringLenient().toFloatOrNull()
                        "rating_5based"-> rating5 = reader.nextStringLenient().toFloatOrNull()
                        "category_id" -> catId       = reader.nextStringLenient().ifBlank { null }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Takes at most four characters with no length check: "2015-03-02" gives "2015",
                // and blank values under both keys give "".
                val year = (releaseDate.ifBlank { releaseDateAlt }).take(4)
                // A parseable "rating" wins. Otherwise rating_5based is doubled, so 4.2 gives 8.4.
                // With neither present the rating is 0f.
                val rating = ratingF ?: rating5?.times(2) ?: 0f
                list.add(XtreamSeries(seriesId, name, cover, plot, genre, year, rating, catId))
            }
            reader.endArray()
            list
        }
    }

    /** Obtiene episodios de una serie organizados por temporada */
    suspend fun getSeriesInfo(seriesId: Int): XtreamSeriesInfo? = withContext(Dispatchers.IO) {
        try {
            // As in getVodInfo, the result is null for a non-object body, a missing "info" object
            // or any exception during parsing.
            val o = getJsonObject(creds.playerApiUrl("get_series_info", mapOf("series_id" to seriesId.toString()))) ?: return@withContext null
            val info = o.optJSONObject("info") ?: return@withContext null
            val backdropArr = info.optJSONArray("backdrop_path")
            val backdrop = if (backdropArr != null && backdropArr.length() > 0)
                backdropArr.optString(0).takeIf { it.isNotBlank() } else null

            // Parsear episodios
            val episodesObj = o.optJSONObject("episodes")
            val seasonsMap = mutableMapOf<Int, List<XtreamEpisode>>()
            // Each key of "episodes" is read as a season number. Non-numeric keys and non-array
            // values are skipped. A missing "episodes" object leaves the map empty rather than
            // null.
            episodesObj?.let { seasonsObj ->
                seasonsObj.keys().forEach { seasonKey ->
                    val seasonNum = seasonKey.toIntOrNull() ?: return@forEach
                    val episodesArr = seasonsObj.optJSONArray(seasonKey) ?: return@forEach
                    val episodes = mutableListOf<XtreamEpisode>()
                                for (i in 0 until episodesArr.length()) {
                        // getJSONObject throws for an entry that is not an object, and the outer
                        // catch then returns null for the whole series.
                        val ep = episodesArr.getJSONObject(i)
                        val epInfo = ep.optJSONObject("info")
                        // A missing nested "info" gives a null image, an empty plot and date, and
                        // a duration of 0. A blank container_extension falls back to "mp4".
                        episodes.add(XtreamEpisode(
                            id               = ep.optInt("id"),
                            episodeNum       = ep.optInt("episode_num"),
                            title            = ep.optString("title"),
                            containerExtension = ep.optString("container_extension").ifBlank { "mp4" },
                            movieImage       = epInfo?.optString("movie_image")?.takeIf { it.isNotBlank() },
                            plot             = epInfo?.optString("plot") ?: "",
                            durationSecs     = epInfo?.optLong("duration_secs") ?: 0L,
                            releaseDate      = epInfo?.optString("releasedate") ?: "",
                        ))
                    }
                    // Episodes are sorted by episode_num within each season; the seasons
                    // themselves are not sorted here.
                    seasonsMap[seasonNum] = episodes.sortedBy { ep -> ep.episodeNum }
                }
            }

            // The year here prefers releaseDate over release_date, the reverse of getVodInfo, with
            // the same four-character rule.
            XtreamSeriesInfo(
                backdropUrl    = backdrop,
                plot           = info.optString("plot"),
                cast           = info.optString("cast"),
                director       = info.optString("director"),
                genre          = info.optString("genre"),
                year           = info.optString("releaseDate").ifBlank { info.optString("release_date") }
                    .take(4).let { if (it.length == 4) it else "" },
                rating         = info.optString("rating").toFloatOrNull() ?: 0f,
                episodeRunTime = info.optString("episode_run_time"),
                seasons        = seasonsMap,
            )
        } catch (_: Exception) { null }
    }

    // ── EPG ───────────────────────────────────────────────────────────────

    /** Obtiene el EPG (guía de programación) para un stream específico.
     *  @param streamId  ID numérico del stream
     *  @param limit     Número de entradas a devolver (por defecto 2)
     */
    suspend fun getShortEpg(streamId: Int, limit: Int = 2): List<XtreamEpgEntry> = withContext(Dispatchers.IO) {
        try {
            // limit is only sent to the server; the list is not cut here, so its length is
            // whatever epg_listings holds.
            val o = getJsonObject(creds.playerApiUrl("get_short_epg", mapOf(
                "stream_id" to streamId.toString(),
                "limit"     to limit.toString(),
            ))) ?: return@withContext emptyList()
            // A non-object body, a missing epg_listings array or any exception all give an empty
            // list.
            val arr = o.optJSONArray("epg_listings") ?: return@withContext emptyList()
            List(arr.length()) { i ->
                val entry = arr.getJSONObject(i)
                val rawTitle = entry.optString("title")
                // nowPlaying is true only when now_playing reads as 1 through optInt; 0, a missing
                // key or any other value give false. Missing timestamps read as 0.
                XtreamEpgEntry(
                    title          = decodeTitle(rawTitle),
                    startTimestamp = entry.optLong("start_timestamp"),
                    stopTimestamp  = entry.optLong("stop_timestamp"),
                    nowPlaying     = entry.optInt("now_playing") == 1,
                )
            }
        } catch (_: Exception) { emptyList() }
    }

    /**
     * The title is Base64-decoded as UTF-8 text, and if decoding throws the raw string is kept.
     * The listed entities are then replaced and surrounding whitespace trimmed, so "Tom &amp;
     * Jerry " becomes "Tom & Jerry".
     */
    private fun decodeTitle(raw: String): String {
        val decoded = try {
            // El Xtream usa Base64 estándar
            String(Base64.decode(raw, Base64.DEFAULT), Charsets.UTF_8)
        } catch (_: Exception) { raw }
        // Eliminar entidades XML/HTML
        return decoded
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .trim()
    }
}
