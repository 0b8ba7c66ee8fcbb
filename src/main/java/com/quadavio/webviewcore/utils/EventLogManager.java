package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.log.ULog;

import java.util.HashMap;

/**
 * The web view SDK's event log: one EventLog for WebViewSdk's env and region. Until init has made
 * one (region cn or sg), events are dropped.
 */
public class EventLogManager {

    private static final String APP_ID = "YOUR_WEBVIEW_EVENTLOG_APP_ID";
    private static final String APP_ID_TEST = "YOUR_WEBVIEW_EVENTLOG_APP_ID_TEST";
    private static final String APP_ID_SG = "YOUR_WEBVIEW_EVENTLOG_APP_ID_SG";
    private static final String APP_ID_SG_TEST = "YOUR_WEBVIEW_EVENTLOG_APP_ID_SG_TEST";

    private static EventLog mEventLog;

    public static void init(Context context) {
        if (mEventLog != null) {
            return;
        }
        // Any env other than "prod" logs to the test app.
        boolean isProd = "prod".equals(WebViewSdk.getEnv());
        String region = WebViewSdk.getRegion();
        String appId = null;
        if ("cn".equals(region)) {
            appId = isProd ? APP_ID : APP_ID_TEST;
        } else if ("sg".equals(region)) {
            appId = isProd ? APP_ID_SG : APP_ID_SG_TEST;
        }
        if (!TextUtils.isEmpty(appId)) {
            mEventLog = EventLog.getInstance(context, appId, region);
        }
    }

    public static void track(String eventName, HashMap<String, Object> contents) {
        log("track", eventName, contents);
    }

    /**
     * An event the page sends through the JS bridge's "event" method.
     */
    public static void jsTrack(String eventName, HashMap<String, Object> contents) {
        log("js track", eventName, contents);
    }

    private static void log(String kind, String eventName, HashMap<String, Object> contents) {
        if (mEventLog == null) {
            return;
        }
        contents.put(Constants.EventLogKey.KEY_SDK_VERSION, Constants.SDK_VERSION);
        ULog.d(kind + " event [" + eventName + "] content:" + contents);
        mEventLog.event(eventName, contents);
    }
}
