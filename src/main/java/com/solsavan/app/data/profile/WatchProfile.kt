package com.solsavan.app.data.profile

/** One watch profile of the account; avatar is an index into Avatars. */
data class WatchProfile(val id: String, val name: String, val avatar: Int)
