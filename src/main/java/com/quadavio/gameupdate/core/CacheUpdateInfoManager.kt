/*
 * Works out and caches update information for a game package. transGameUpdateInfoFromJson turns a
 * server JSON reply into a GameUpdateInfo. calEstimatedDownloadLength then checks stored task
 * records against files on disk and the download SDK's estimate to work out how many bytes are
 * still needed. It deletes records whose progress cannot be reused. updateUpdateInfo reads the
 * installed package's details on the caller's thread, then hands them to a coroutine on an IO
 * scope. updateInfoMap is the shared cache, keyed by appCode and read through getUpdateInfo.
 */
package com.quadavio.gameupdate.core

import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.getValidString
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object CacheUpdateInfoManager {
    /**
     * SupervisorJob means one failed launched task does not cancel the scope's other coroutines.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Keyed by appCode; getUpdateInfo returns null for any code that is not yet stored here.
     */
    internal val updateInfoMap = hashMapOf<String, GameUpdateInfo>()
    private val appContext = GameUpdateGlobalContext.application

    /**
     * Both estimates start at the full size and are only lowered to 0 or to the SDK's estimate.
     * Each matching record is either reused or deleted. When several records match, the last one
     * processed decides the value.
     */
    internal fun calEstimatedDownloadLength(gameUpdateInfo: GameUpdateInfo) {
        val updateTaskDao = DatabaseManager.db.updateTaskDao()
        gameUpdateInfo.estimatedDownloadFileLength = gameUpdateInfo.downloadFileLength
        // The second argument 0 selects full-package records; they must also match the target
        // version and the package MD5.
        updateTaskDao.queryResumeTaskRecord(
            gameUpdateInfo.appCode,
            0,
            gameUpdateInfo.targetVersion,
            gameUpdateInfo.downloadFileMd5
        ).forEach {
            // A 2105 record counts only if its file exists with exactly the expected length, which
            // makes the estimate 0; otherwise the record is deleted and the full size stays.
            if(it.status == 2105) {
                if(File(it.apkPath).exists() && File(it.apkPath).length() == gameUpdateInfo.downloadFileLength){
                    gameUpdateInfo.estimatedDownloadFileLength = 0
                } else {
                    LogHelper.i("has complete history task but file is not expect")
                    updateTaskDao.deleteTaskRecord(it.taskId)
                }
                // Skips only to the next record; the loop and the method go on.
                return@forEach
            }
            // The key is built from both versions plus a type suffix, e.g. local "1.0" and target
            // "1.2" give "update_1.0_1.2_0". The file name comes from the record's taskId.
            val estimatedSize = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                "update_${gameUpdateInfo.localVersion}_${gameUpdateInfo.targetVersion}_0",
                listOf(
                    HGDownloadFile(
                        gameUpdateInfo.downloadUrl,
                        gameUpdateInfo.downloadFileLength,
                        gameUpdateInfo.downloadFileId,
                        "${it.taskId}_download.apk"
                    )
                )
            )
            // An estimate equal to the full size means no partial data is reusable, so the record
            // is dropped. Otherwise, e.g. a 100000000-byte package with 60000000 reported left
            // stores 60000000.
            if(estimatedSize == gameUpdateInfo.downloadFileLength){
                LogHelper.i("has history task but need download full apk")
                updateTaskDao.deleteTaskRecord(it.taskId)
            } else {
                LogHelper.d("full update total ${gameUpdateInfo.downloadFileLength} estimated rest $estimatedSize")
                gameUpdateInfo.estimatedDownloadFileLength = estimatedSize
            }
        }
        // Patch estimates are computed only for update type 1; other types leave the patch fields
        // untouched.
        if (gameUpdateInfo.updateType == 1) {
            gameUpdateInfo.estimatedDownloadPatchLength = gameUpdateInfo.downloadPatchLength
            updateTaskDao.queryResumeTaskRecord(
                gameUpdateInfo.appCode,
                1,
                gameUpdateInfo.targetVersion,
                gameUpdateInfo.downloadPatchMd5
            ).forEach {
                if(it.status == 2105) {
                    if(File(it.apkPath).exists() && File(it.apkPath).length() == gameUpdateInfo.downloadFileLength){
                        gameUpdateInfo.estimatedDownloadPatchLength = 0
                    } else {
                        LogHelper.i("has complete history task but file is not expect")
                        updateTaskDao.deleteTaskRecord(it.taskId)
                    }
                    return@forEach
                }
                // Records in 2104 or 2208 are compared against the patch length, not the package
                // length.
                if(it.status == 2104 || it.status == 2208) {
                    if(File(it.apkPath).exists() && File(it.apkPath).length() == gameUpdateInfo.downloadPatchLength){
                        gameUpdateInfo.estimatedDownloadPatchLength = 0
                    } else {
                        LogHelper.i("has merging history task but file is not expect")
                        updateTaskDao.deleteTaskRecord(it.taskId)
                    }
                    return@forEach
                }
                // Same key scheme with suffix "_1", so patch and full downloads get separate keys.
                val estimatedSize = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                    "update_${gameUpdateInfo.localVersion}_${gameUpdateInfo.targetVersion}_1",
                    listOf(
                        HGDownloadFile(
                            gameUpdateInfo.downloadPatchUrl,
                            gameUpdateInfo.downloadPatchLength,
                            gameUpdateInfo.downloadPatchFileId,
                            "${it.taskId}_patch"
                        )
                    )
                )
                if(estimatedSize == gameUpdateInfo.downloadPatchLength){
                    LogHelper.i("has history task but need download full patch")
                    updateTaskDao.deleteTaskRecord(it.taskId)
                } else {
                    LogHelper.d("patch update total ${gameUpdateInfo.downloadPatchLength} estimated rest $estimatedSize")
                    gameUpdateInfo.estimatedDownloadPatchLength = estimatedSize
                }
            }
        }
    }

    /**
     * Action -1 becomes 3, and actions 0 and 3 return with only the caller-supplied fields and
     * state. Otherwise update_type and version are read. Types 0 and 1 read the package node, type
     * 1 also reads the patch node, and any other type reads only custom_info.
     */
    internal fun transGameUpdateInfoFromJson(
        appCode: String,
        localVersion: String,
        clientVersion: String,
        localApkPath: String,
        channel: String,
        subChannel: String,
        json: String
    ): GameUpdateInfo {
        try {
            val root = JSONObject(json)
            val result = GameUpdateInfo(
                appCode = appCode,
                localVersion = localVersion,
                clientVersion = clientVersion,
                localApkPath = localApkPath,
                channel = channel,
                subChanel = subChannel,
                action = root.getInt("action"),
                state = root.getInt("state"),
            )
            if(result.action == -1) {
                result.action = 3
                return result
            }
            if(result.action in arrayOf(0, 3)) {
                return result
            }
            result.updateType = root.getInt("update_type")
            result.targetVersion = root.getValidString("version")
            val updateNode = root.getJSONObject("update_info")
            if (result.updateType in arrayOf(0, 1)) {
                val packageNode = updateNode.getJSONObject("package")
                result.downloadFileId = packageNode.getInt("file_id")
                result.downloadUrl = packageNode.getValidString("url")
                // The size arrives as a string; a non-numeric value throws NumberFormatException,
                // which the catch below handles.
                result.downloadFileLength = packageNode.getValidString("package_size").toLong()
                result.downloadFileMd5 = packageNode.getValidString("md5")
                result.targetChannel = packageNode.getValidString("sub_channel")
                if (result.updateType == 1) {
                    val patchNode = updateNode.getJSONObject("patch")
                    result.downloadPatchFileId = patchNode.getInt("file_id")
                    result.downloadPatchUrl = patchNode.getValidString("url")
                    result.downloadPatchLength = patchNode.getValidString("package_size").toLong()
                    result.downloadPatchMd5 = patchNode.getValidString("md5")
                }
            } else {
                result.customInfo = updateNode.getValidString("custom_info")
            }
            return result
        } catch (e: Exception){
            LogHelper.e("transGameUpdateInfoFromJson exception: ${e.stackTraceToString()}")
            return GameUpdateInfo(
                action = 3
            )
        }
    }

    fun getUpdateInfo(appCode: String): GameUpdateInfo? = updateInfoMap[appCode]

    /**
     * The package details are read synchronously before launching, so the coroutine works on fixed
     * values. The callback is passed on unchanged to updateUpdateInfoTask.
     */
    fun updateUpdateInfo(appCode: String, callback: (LatestGameUpdateResult) -> Unit) {
        val app = GameUpdateGlobalContext.application
        val packageName = app.packageName
        val signature = PackageUtils.getSignatureString(app)
        val localApkPath = PackageUtils.getLocalApkPath(app, packageName)
        val clientVersion = PackageUtils.getPackageVersion(app, packageName)
        val localVersion = PackageUtils.getSystemLocalVersion(app, packageName)
        val channel = PackageUtils.getPackageMetadata(appContext, packageName, "hgUpdateChannel")
        val subChannel =
            PackageUtils.getPackageMetadata(appContext, packageName, "hgUpdateSubChannel")
        // File.length returns 0 when the APK path does not exist.
        val fileLength = File(localApkPath).length()
        workScope.launch {
            updateUpdateInfoTask(
                appCode,
                channel,
                subChannel,
                clientVersion,
                signature,
                fileLength,
                localVersion,
                callback,
                localApkPath
            )
        }
    }
}
