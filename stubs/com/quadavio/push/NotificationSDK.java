/*
 * Stand-in for the push notification SDK (not served): setEnvironment and init(context, region)
 * make it ready; subscribe keeps each subscription with its code, channel and header; a message
 * that arrives for a code and channel reaches the callbacks subscribed to them. There is no push
 * server here: onMessageArrived is the one entry for an arriving message, where a test or a try
 * plays the server's part.
 */
package com.quadavio.push;

import android.content.Context;
import android.util.Log;

import com.quadavio.push.callback.NotificationMessageCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationSDK {

    private static final String TAG = "NotificationSDK";

    private static NotificationSDK instance;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private String env;
    private String region;
    private boolean initialised;

    private static class Subscription {
        final String code;
        final String channel;
        final HashMap<String, Object> header;
        final NotificationMessageCallback callback;

        Subscription(String code, String channel, HashMap<String, Object> header, NotificationMessageCallback callback) {
            this.code = code;
            this.channel = channel;
            this.header = header;
            this.callback = callback;
        }
    }

    public static synchronized NotificationSDK getInstance() {
        if (instance == null) {
            instance = new NotificationSDK();
        }
        return instance;
    }

    public void setEnvironment(String env) {
        this.env = env;
    }

    /** Later calls only update the region. */
    public void init(Context context, String region) {
        this.region = region;
        initialised = true;
        Log.i(TAG, "init env: " + env + ", region: " + region);
    }

    public void subscribe(String code, String channel, HashMap<String, Object> header, int flags, String extra,
                          NotificationMessageCallback callback) {
        subscriptions.add(new Subscription(code, channel, header, callback));
        Log.i(TAG, "subscribe code: " + code + ", channel: " + channel + ", header: " + header
                + ", flags: " + flags + ", extra: " + extra);
    }

    /** A message arriving for code and channel; dropped before init. */
    public void onMessageArrived(String code, String channel, String msg) {
        if (!initialised) {
            Log.w(TAG, "not initialised, message dropped: " + channel);
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription.code.equals(code) && subscription.channel.equals(channel)) {
                Log.i(TAG, "[" + env + "/" + region + "] message on " + channel + ": " + msg);
                subscription.callback.onMessage(msg);
            }
        }
    }
}
