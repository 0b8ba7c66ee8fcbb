package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The application meta-data naming the update server's base URL. */
internal const val UPDATE_SERVER_URL_KEY = "hgUpdateServerUrl"

private val httpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
}

/**
 * Asks the update server for the app's update info, estimates what is left to download where the
 * answer is a package or patch to fetch, keeps the info for getUpdateInfo and calls back (on the
 * worker thread). A failed request calls back with success false and its message.
 */
internal fun updateUpdateInfoTask(
    appCode: String,
    channel: String,
    subChannel: String,
    clientVersion: String,
    signature: String,
    fileLength: Long,
    localVersion: String,
    callback: (LatestGameUpdateResult) -> Unit,
    localApkPath: String
) {
    val result = try {
        val app = GameUpdateGlobalContext.application
        val serverUrl = PackageUtils.getPackageMetadata(app, app.packageName, UPDATE_SERVER_URL_KEY)
        val body = JSONObject()
            .put("app_code", appCode)
            .put("channel", channel)
            .put("sub_channel", subChannel)
            .put("client_version", clientVersion)
            .put("local_version", localVersion)
            .put("signature", signature)
            .put("file_length", fileLength)
            .toString()
        val request = Request.Builder()
            .url(serverUrl.trimEnd('/') + "/update/info")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val json = httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("update server answered ${response.code}")
            }
            response.body?.string() ?: ""
        }
        val info = CacheUpdateInfoManager.transGameUpdateInfoFromJson(
            appCode, localVersion, clientVersion, localApkPath, channel, subChannel, json
        )
        if (info.action !in arrayOf(0, 3) && info.updateType in arrayOf(0, 1)) {
            CacheUpdateInfoManager.calEstimatedDownloadLength(info)
        }
        CacheUpdateInfoManager.updateInfoMap[appCode] = info
        LatestGameUpdateResult(true, info)
    } catch (e: Exception) {
        LogHelper.e("updateUpdateInfoTask failed: ${e.stackTraceToString()}")
        LatestGameUpdateResult(false, message = e.message ?: e.toString())
    }
    callback(result)
}
