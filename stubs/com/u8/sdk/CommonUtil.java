/*
 * Stand-in for the U8 SDK host's CommonUtil.
 */
package com.u8.sdk;

import android.util.Log;

import org.json.JSONObject;

public class CommonUtil {

    /** The JSON object that a flat SDK param holds; null when it is empty or unreadable. */
    public static JSONObject parseFlatDataToJson(String data) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String parseExceptionInfo(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
