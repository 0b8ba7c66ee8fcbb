package com.quadavio.gameupdate.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

object PackageUtils {

    /**
     * MD5 of the app's first signing certificate in lower-case hex, or "" when it has none.
     */
    @Suppress("DEPRECATION")
    fun getSignatureString(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val signature = info.signatures?.firstOrNull() ?: return ""
        return MessageDigest.getInstance("MD5").digest(signature.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    fun getLocalApkPath(context: Context, packageName: String): String =
        context.packageManager.getApplicationInfo(packageName, 0).sourceDir ?: ""

    /** The version name. */
    fun getPackageVersion(context: Context, packageName: String): String =
        context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /** The version code the system has installed. */
    @Suppress("DEPRECATION")
    fun getSystemLocalVersion(context: Context, packageName: String): String {
        val info = context.packageManager.getPackageInfo(packageName, 0)
        val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        return code.toString()
    }

    /** The application meta-data value under [key], or "" when absent. */
    @Suppress("DEPRECATION")
    fun getPackageMetadata(context: Context, packageName: String, key: String): String {
        val metaData = context.packageManager
            .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        return metaData?.get(key)?.toString() ?: ""
    }
}
