package com.solsavan.app.update

/** 远程更新信息。 */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val message: String,
)
