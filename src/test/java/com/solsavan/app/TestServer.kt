package com.solsavan.app

import com.solsavan.stubs.StubServer

/** Starts the stand-in server of stubs/ once per JVM and points every server address setting at it. */
object TestServer {
    fun start(): String {
        val base = "http://127.0.0.1:" + StubServer.start(0)
        listOf("topplayer.auth", "topplayer.backend", "topplayer.profiles", "topplayer.notices", "topplayer.iptv",
            "topplayer.tmdb.image", "topplayer.video").forEach { System.setProperty(it, base) }
        System.setProperty("topplayer.tmdb.api", "$base/3")
        return base
    }
}
