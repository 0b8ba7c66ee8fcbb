/*
 * Stand-in for the EventLog analytics SDK (not served): one logger per app id and region that
 * writes each event with its fields to the Android log. It sends nothing over the network.
 */
package com.quadavio.eventlog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EventLog {

    public static final String TAG = "EventLog";

    private static final Map<String, EventLog> instances = new HashMap<>();

    private final String appId;
    private final String region;

    private EventLog(String appId, String region) {
        this.appId = appId;
        this.region = region;
    }

    public static synchronized EventLog getInstance(Context context, String appId, String region) {
        String key = appId + "/" + region;
        EventLog eventLog = instances.get(key);
        if (eventLog == null) {
            eventLog = new EventLog(appId, region);
            instances.put(key, eventLog);
        }
        return eventLog;
    }

    public void event(String name, Map<String, ?> contents) {
        JSONObject fields = contents == null ? new JSONObject() : new JSONObject(contents);
        Log.i(TAG, "[" + appId + "/" + region + "] " + name + " " + fields);
    }
}
