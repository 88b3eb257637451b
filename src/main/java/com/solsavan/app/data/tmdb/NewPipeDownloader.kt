package com.solsavan.app.data.tmdb

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response

// Descargador que NewPipeExtractor usa para pedir las páginas de vídeo (OkHttp, como el resto de la app)
class NewPipeDownloader : Downloader() {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    override fun execute(request: Request): Response {
        val okRequest = okhttp3.Request.Builder().url(request.url()).build()
        return client.newCall(okRequest).execute().use { Response(it.code, it.body?.string().orEmpty()) }
    }
}
