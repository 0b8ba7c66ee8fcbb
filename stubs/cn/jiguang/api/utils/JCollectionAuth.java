/*
 * Small working replacement for the JPush Android client's JCollectionAuth (not served): whether
 * the app allows JPush to collect data, kept for the app in the "jpush" preferences that
 * JPushInterface.init reads; init registers only when it is allowed.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean auth) {
        context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .edit().putBoolean("collection_auth", auth).apply();
    }
}
