/*
 * Sends the update SDK's debug, info and error messages to Logcat under one shared tag.
 */
package com.quadavio.gameupdate.utils

import android.util.Log

object LogHelper {
    private const val TAG = "GameUpdate"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
