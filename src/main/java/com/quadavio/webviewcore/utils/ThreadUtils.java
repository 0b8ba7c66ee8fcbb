/*
 * Runs work on the main thread through one Handler shared by all callers; the runnable is queued
 * even when posted from the main thread.
 */
package com.quadavio.webviewcore.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void postOnUi(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
