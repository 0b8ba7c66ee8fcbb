/*
 * Turns a throwable and its stack trace into one string for the log.
 */
package com.quadavio.webviewcore.utils;

import android.util.Log;

public class ThrowableExt {

    public static String stackTraceToString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
