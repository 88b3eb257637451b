package com.solsavan.app.data.profile

import android.content.Context
import android.content.SharedPreferences
import com.solsavan.app.data.config.ServerConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Perfis multi-utilizador POR CONTA. Os perfis ficam no SERVIDOR.
 *
 * Offline: a app guarda uma CACHE local (SharedPreferences por conta) e mostra-a de imediato;
 * ao configurar, faz um GET fresco e substitui-a. O perfil "selecionado" é POR DISPOSITIVO —
 * fica em prefs locais, não no servidor.
 */
object WatchProfileStore {

    private const val PREFS = "watch_profiles"
    private const val KEY_SELECTED = "selected_id"   // por dispositivo

    private val http = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).build()
    /**
     * SupervisorJob keeps one failed request from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jsonMedia = "application/json".toMediaType()
    private var prefs: SharedPreferences? = null
    private var accountKey: String? = null   // chave da conta (cache local)
    private var token: String? = null

    /** Limite de perfis por conta. */
    var maxProfiles: Int = 3

    private val _profiles = MutableStateFlow<List<WatchProfile>>(emptyList())
    val profiles: StateFlow<List<WatchProfile>> = _profiles

    private var selectedId: String? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        selectedId = prefs?.getString(KEY_SELECTED, null)
    }

    /**
     * Liga-se à conta iniciada: mostra a cache local JÁ (o ecrã de perfis não espera pela rede) e
     * faz um GET fresco ao servidor para substituir + atualizar a cache.
     */
    fun configure(accountKey: String, token: String?) {
        this.accountKey = accountKey
        this.token = token
        _profiles.value = loadCache(accountKey)
        refresh()
    }

    /** Puxa a lista fresca do servidor e atualiza a cache. */
    fun refresh() {
        // Without a token or an account, nothing is fetched and the cached list stays.
        val t = token ?: return
        val key = accountKey ?: return
        scope.launch {
            runCatching {
                val req = Request.Builder().url(base)
                    .header("Authorization", "Bearer $t").get().build()
                http.newCall(req).execute().use { r ->
                    val body = JSONObject(r.body?.string() ?: return@runCatching)
                    if (!body.optBoolean("ok")) return@runCatching
                    val remote = body.optJSONArray("profiles").parseArray()
                    // Replaces the whole list with the server's, so any unconfirmed "local-"
                    // entries are dropped here.
                    _profiles.value = remote
                    saveCache(key, remote)
                }
            }
        }
    }

    /** Cria um perfil. Otimista na UI + envio imediato ao servidor; o servidor devolve o id real. */
    fun add(name: String, avatar: Int) {
        val clean = name.ifBlank { "Perfil" }
        val localId = "local-" + System.nanoTime()
        _profiles.value = _profiles.value + WatchProfile(localId, clean, avatar)
        accountKey?.let { saveCache(it, _profiles.value) }
        // Without a token the new profile is kept locally only. Update and remove instead return
        // before changing anything.
        val t = token ?: return
        scope.launch {
            runCatching {
                val created = post(t, JSONObject().put("name", clean).put("avatar", avatar)) ?: return@runCatching
                // Only the temporary entry is swapped. If the POST fails, the "local-" entry stays
                // in the list and cache until a refresh replaces the whole list.
                _profiles.update { list -> list.map { if (it.id == localId) created else it } }
                // If the user picked the profile before the server answered, move the selection to
                // the real id, or it would point at an entry no longer in the list.
                if (selectedId == localId) { selectedId = created.id; persistSelected() }
                accountKey?.let { saveCache(it, _profiles.value) }
            }
        }
    }

    /** Edita nome/avatar. Otimista + envio ao servidor. */
    fun update(id: String, name: String, avatar: Int) {
        // No token means no change at all, not even locally.
        val t = token ?: return
        val clean = name.ifBlank { "Perfil" }
        _profiles.value = _profiles.value.map {
            if (it.id == id) it.copy(name = clean, avatar = avatar) else it
        }
        accountKey?.let { saveCache(it, _profiles.value) }
        scope.launch { runCatching { post(t, JSONObject().put("id", id).put("name", clean).put("avatar", avatar)) } }
    }

    /** Apaga um perfil. Otimista + envio ao servidor. */
    fun remove(id: String) {
        val t = token ?: return
        _profiles.value = _profiles.value.filter { it.id != id }
        if (selectedId == id) { selectedId = null; persistSelected() }
        accountKey?.let { saveCache(it, _profiles.value) }
        scope.launch {
            runCatching {
                val req = Request.Builder().url("$base?id=$id")
                    .header("Authorization", "Bearer $t").delete().build()
                // The response is ignored, so the local removal stands whatever the server
                // replies.
                http.newCall(req).execute().close()
            }
        }
    }

    /** Marca o perfil ativo neste dispositivo. */
    fun select(id: String) { selectedId = id; persistSelected() }

    /** Perfil ativo neste dispositivo (pode ser null se a lista ainda não carregou / first-run). */
    fun selectedOrNull(): WatchProfile? = _profiles.value.firstOrNull { it.id == selectedId }

    // ── rede + cache ─────────────────────────────────────────────────────────

    /** POST ao servidor; devolve o perfil salvo (id real do servidor) ou null. */
    private fun post(t: String, json: JSONObject): WatchProfile? {
        val req = Request.Builder().url(base)
            .header("Authorization", "Bearer $t")
            .post(json.toString().toRequestBody(jsonMedia)).build()
        http.newCall(req).execute().use { r ->
            val body = JSONObject(r.body?.string() ?: return null)
            if (!body.optBoolean("ok")) return null
            val p = body.optJSONObject("profile") ?: return null
            return WatchProfile(p.getString("id"), p.getString("name"), p.optInt("avatar", 0))
        }
    }

    /**
     * One cache entry per account, so switching accounts never shows another account's profiles.
     */
    private fun cacheKey(accountKey: String) = "cache_" + accountKey

    private fun loadCache(accountKey: String): List<WatchProfile> {
        val raw = prefs?.getString(cacheKey(accountKey), "[]") ?: "[]"
        return parse(raw)
    }

    private fun saveCache(accountKey: String, list: List<WatchProfile>) {
        val arr = JSONArray()
        list.forEach { arr.put(JSONObject().put("id", it.id).put("name", it.name).put("avatar", it.avatar)) }
        prefs?.edit()?.putString(cacheKey(accountKey), arr.toString())?.apply()
    }

    /**
     * A null selection removes the key, so init later reads null instead of a stale id.
     */
    private fun persistSelected() { prefs?.edit()?.let { e -> selectedId?.let { e.putString(KEY_SELECTED, it) } ?: e.remove(KEY_SELECTED) }?.apply() }

    /**
     * Unparseable JSON yields an empty list.
     */
    private fun parse(json: String): List<WatchProfile> =
        runCatching { JSONArray(json) }.getOrNull().parseArray()

    private fun JSONArray?.parseArray(): List<WatchProfile> {
        if (this == null) return emptyList()
        // Malformed entries are skipped one by one rather than discarding the whole list.
        return (0 until length()).mapNotNull {
            runCatching {
                val o = getJSONObject(it)
                WatchProfile(o.getString("id"), o.getString("name"), o.optInt("avatar", 0))
            }.getOrNull()
        }
    }

    private val base get() = "${ServerConfig.profilesHost}/api/app/profiles"
}
