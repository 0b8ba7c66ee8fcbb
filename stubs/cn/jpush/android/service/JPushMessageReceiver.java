/*
 * Small working replacement for the JPush Android client's JPushMessageReceiver (not served): the
 * BroadcastReceiver base the app's push receiver extends. It logs what reaches it.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPush", "received " + intent.getAction());
    }
}
