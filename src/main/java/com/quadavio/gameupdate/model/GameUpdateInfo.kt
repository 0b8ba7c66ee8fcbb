package com.quadavio.gameupdate.model

/**
 * The update server's answer for one app, with the local facts it was asked with and the
 * estimated bytes still to download (full package and patch).
 */
data class GameUpdateInfo(
    var appCode: String = "",
    var localVersion: String = "",
    var clientVersion: String = "",
    var localApkPath: String = "",
    var channel: String = "",
    var subChanel: String = "",
    var action: Int = 0,
    var state: Int = 0,
    var updateType: Int = 0,
    var targetVersion: String = "",
    var targetChannel: String = "",
    var downloadFileId: Int = 0,
    var downloadUrl: String = "",
    var downloadFileLength: Long = 0,
    var downloadFileMd5: String = "",
    var estimatedDownloadFileLength: Long = 0,
    var downloadPatchFileId: Int = 0,
    var downloadPatchUrl: String = "",
    var downloadPatchLength: Long = 0,
    var downloadPatchMd5: String = "",
    var estimatedDownloadPatchLength: Long = 0,
    var customInfo: String = "",
)
