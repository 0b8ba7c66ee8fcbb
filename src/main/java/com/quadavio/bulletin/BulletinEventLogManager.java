/*
 * Creates one event-log client, chosen by BulletinSdk's region and env, and sends tracked events
 * through it with common fields added. Until init has created the client, track drops every event.
 */
package com.quadavio.bulletin;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.BulletinConfig;
import com.quadavio.eventlog.EventLog;
import com.quadavio.webviewcore.log.ULog;

import java.util.Map;

public class BulletinEventLogManager {

    private static final String APP_ID = "YOUR_EVENTLOG_APP_ID";
    private static final String APP_ID_TEST = "YOUR_EVENTLOG_APP_ID_TEST";
    private static final String APP_ID_SG = "YOUR_EVENTLOG_APP_ID_SG";
    private static final String APP_ID_SG_TEST = "YOUR_EVENTLOG_APP_ID_SG_TEST";

    private static EventLog mEventLog;

    /**
     * Does nothing once a client exists. Only the regions "cn" and "sg" pick an app id; any other
     * region leaves it empty and no client is made. Any env other than "prod", null included,
     * selects the test id.
     */
    public static void init(Context context) {
        if (mEventLog == null) {
            boolean isTest = !("prod".equals(BulletinSdk.env));
            String appId = "";
            if ("cn".equals(BulletinSdk.region)) {
                if (isTest) {
                    appId = APP_ID_TEST;
                } else {
                    appId = APP_ID;
                }
            } else if ("sg".equals(BulletinSdk.region)) {
                if (isTest) {
                    appId = APP_ID_SG_TEST;
                } else {
                    appId = APP_ID_SG;
                }
            }
            if (!TextUtils.isEmpty(appId)) {
                mEventLog = EventLog.getInstance(context, appId, BulletinSdk.region);
            }
        }
    }

    /**
     * Writes the SDK version, game language and app code into the caller's map before sending, so
     * contents must be mutable, and any values the caller put under those three keys are
     * overwritten.
     */
    public static void track(String eventName, Map<String, Object> contents) {
        if (mEventLog != null) {
            contents.put(BulletinConstants.EventParamKey.SDK_VERSION, "1.1.4.1");
            contents.put(BulletinConstants.EventParamKey.GAME_LANGUAGE, BulletinSdk.language);
            // 配置解析失败时仍需上报事件
            BulletinConfig config = BulletinConfigManager.getBulletinConfig();
            contents.put(BulletinConstants.EventParamKey.APP_CODE, config != null ? config.appCode : null);
            ULog.d("track event [" + eventName + "] content:" + contents);
            mEventLog.event(eventName, contents);
        }
    }
}
