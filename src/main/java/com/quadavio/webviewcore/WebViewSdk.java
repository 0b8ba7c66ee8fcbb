/*
 * Keeps the SDK's global state in static fields and initialises it once. Callers store the
 * application context with setContext and env and region with setupGlobalConfig, then call
 * initSync. initSync checks those three values, starts event logging, reads the web view config
 * from assets and sets up the locale before setting isInit. The remaining methods read the stored
 * values, change the language, send JSON results to a native bridge callback, or hand preloading
 * to PreloadManager.
 */
package com.quadavio.webviewcore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.PackageUtils;
import com.quadavio.webviewcore.utils.ReflectUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;
import com.quadavio.webviewcore.webviewapp.PreloadManager;

import org.json.JSONObject;

public class WebViewSdk {

    /**
     * Starts as cn, so initSync picks a language from the device only after setLanguage has set
     * this to null or empty.
     */
    private static String mLan = "cn";
    public static boolean isInit = false;
    private static String mEnv;
    private static String mRegion;
    private static Context mApplication;

    /**
     * call this function before your init sdk, context can get application context,like below:
     * <pre>WebViewSdk.setContext(unityPlayerActivity);</pre>
     */
    public static void setContext(Context context) {
        // Only the application context is kept, so an Activity passed here is not held by this
        // static field.
        mApplication = context.getApplicationContext();
    }


    /**
     * call this function to init sdk. return 0 is none error, -1 means invalid init params.
     */
    public static int initSync() {
        // Repeat calls return 0 at once and redo none of the setup.
        if (isInit) {
            return 0;
        }

        // Region comes from setupGlobalConfig; a missing region key becomes an empty string
        // through optString, and this check then returns -1.
        if (TextUtils.isEmpty(mRegion) || TextUtils.isEmpty(mEnv) || mApplication == null) {
            ULog.e("init param invalid");
            return -1;
        }

        // 初始化统计日志
        EventLogManager.init(mApplication);

        // 初始化web view config
        WebViewConfig.readConfigFromAssets(mApplication);

        // 初始化language
        LocaleManager.getInstance().init(mApplication);
        if (TextUtils.isEmpty(mLan)) {
            String language = PackageUtils.getLanguage(mApplication);
            // The HK, MO and TW checks run before the zh check, so a language string containing TW
            // maps to zh-tw instead of zh-cn. A language matching none of the checks ends in
            // en-us.
            if (language.contains("HK") || language.contains("MO") || language.contains("TW")) {
                LocaleManager.getInstance().initLanguage(mApplication, "zh-tw");
            } else if (language.contains("zh")) {
                LocaleManager.getInstance().initLanguage(mApplication, "zh-cn");
            } else if (language.contains("ko")) {
                LocaleManager.getInstance().initLanguage(mApplication, "ko-kr");
            } else if (language.contains("ja")) {
                LocaleManager.getInstance().initLanguage(mApplication, "ja-jp");
            } else {
                LocaleManager.getInstance().initLanguage(mApplication, "en-us");
            }
        }
        // Set only after every step above has returned, so an exception from an earlier step
        // leaves isInit false.
        isInit = true;
        ULog.d("init success");
        return 0;
    }

    /**
     * call this function to set global config. This func should be call first then initSync is executed.
     */
    public static void setupGlobalConfig(String env, JSONObject jGlobal, JSONObject jOemSetting) {
        mEnv = env;
        try {
            // A null jGlobal throws here and is only logged, leaving mRegion as it was.
            mRegion = jGlobal.optString("region");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Builds a JSON object where code is always present and errorCode and msg appear only when
     * non-null. For code 1, errorCode null and msg x, the callback receives {"code":1,"msg":"x"}.
     */
    public static void callbackNativeBridge(HGNativeCallback callback, int code, Integer errorCode, String msg) {
        if (callback == null) {
            ULog.e("callback is null");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            if (errorCode != null) {
                json.put("errorCode", errorCode);
            }

            if (msg != null) {
                json.put("msg", msg);
            }

            ULog.d("callback native bridge: " + json);
            callback.onResult(json.toString());
        } catch (Exception e) {
            ULog.e("callbackNativeBridge exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public static void setLanguage(String lan) {
        mLan = lan;
        // The stored value also drives initSync: if it is empty before the first successful
        // initSync, the device language is used instead.
        LocaleManager.getInstance().setNewLanguage(lan);
    }

    public static String getEnv() {
        return mEnv;
    }

    public static String getLan() {
        return mLan;
    }

    public static String getRegion() {
        return mRegion;
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, which happens on
     * the first call here.
     */
    public static WebViewSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static Context getApplication() {
        return mApplication;
    }

    // 预加载webview Activity
    public static void preload(String url, IPreloadCallback callback) {
        // If reflection finds no current activity, nothing is preloaded and the callback is never
        // invoked.
        Activity currActivity = ReflectUtils.reflectUnityCurrActivity();
        if (currActivity != null) {
            preload(currActivity, url, callback);
        }
    }

    public static void preload(Activity activity, String url, IPreloadCallback callback) {
        PreloadManager.preload(activity, url, callback);
    }

    private static class SingletonHolder {
        private static final WebViewSdk INSTANCE = new WebViewSdk();
    }
}
