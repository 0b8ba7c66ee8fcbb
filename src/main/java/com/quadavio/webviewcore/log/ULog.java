package com.quadavio.webviewcore.log;

import android.util.Log;

/**
 * The web view, bulletin and portal SDKs' log, under one tag.
 */
public class ULog {

    private static final String TAG = "HGWebView";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
