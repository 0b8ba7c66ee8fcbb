/*
 * Reads the device's primary language and this app's version name from a context.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class PackageUtils {

    /**
     * The device language with its country, e.g. "zh_TW", "en_US", or just "ko" without a country.
     */
    public static String getLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 the configuration holds a locale list whose first entry is the primary one;
        // older versions have only the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0) : configuration.locale;
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Any version lookup of the app's own package that fails comes back as an empty string
            // instead of an exception.
            return "";
        }
    }
}
