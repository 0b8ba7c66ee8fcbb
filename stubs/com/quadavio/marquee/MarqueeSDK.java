/*
 * Stand-in for the marquee (scrolling notice) SDK (com.quadavio.marquee, not served). It keeps one
 * subscription per notice type with its filter; onNoticeArrived plays the marquee server's part and
 * hands an arriving notice to the subscription of its type when every filter value matches.
 */
package com.quadavio.marquee;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quadavio.marquee.callback.MarqueeeMessageCallback;

import java.util.HashMap;
import java.util.Map;

public class MarqueeSDK {

    private static final String TAG = "MarqueeSDK";

    private static MarqueeSDK instance;

    private final Map<String, Subscription> subscriptions = new HashMap<>();
    private String env;
    private String region;
    private int channel;
    private String language;
    private boolean initialised;

    private static class Subscription {
        final Map<String, Object> filter;
        final MarqueeeMessageCallback callback;

        Subscription(Map<String, Object> filter, MarqueeeMessageCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }
    }

    public static synchronized MarqueeSDK getInstance() {
        if (instance == null) {
            instance = new MarqueeSDK();
        }
        return instance;
    }

    public synchronized void setEnvironment(String env) {
        this.env = env;
    }

    /** Notices are handed on only after an init with an environment and a region. */
    public synchronized void init(Context context, String region, int channel) {
        this.region = region;
        this.channel = channel;
        initialised = !TextUtils.isEmpty(env) && !TextUtils.isEmpty(region);
        Log.d(TAG, "init env=" + env + " region=" + region + " channel=" + channel + " ok=" + initialised);
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    /** A new subscription for a type replaces the earlier one. */
    public synchronized void subscribeMarqueeNotice(String type, String tag, Map<String, Object> filter,
                                                    MarqueeeMessageCallback callback) {
        subscriptions.put(type, new Subscription(filter == null ? new HashMap<>() : new HashMap<>(filter), callback));
    }

    public synchronized void unsubscribeMarqueeNotice(String type) {
        subscriptions.remove(type);
    }

    /**
     * An arriving notice of the given type with its attributes (e.g. "server"); returns whether
     * a subscription took it.
     */
    public boolean onNoticeArrived(String type, Map<String, Object> attributes, String content) {
        Subscription subscription;
        synchronized (this) {
            subscription = initialised ? subscriptions.get(type) : null;
        }
        if (subscription == null) {
            return false;
        }
        for (Map.Entry<String, Object> entry : subscription.filter.entrySet()) {
            Object value = attributes == null ? null : attributes.get(entry.getKey());
            if (value == null || !String.valueOf(value).equals(String.valueOf(entry.getValue()))) {
                return false;
            }
        }
        subscription.callback.onMessage(type, content);
        return true;
    }
}
