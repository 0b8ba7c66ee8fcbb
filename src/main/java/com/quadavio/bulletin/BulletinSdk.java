/*
 * Exposes the bulletin SDK's entry points as static methods over shared static state, plus
 * instance methods reached through getInstance. The host calls setContext and setupGlobalConfig
 * first, then initSync, which loads the asset config, starts event logging and sets hasInit only
 * on success; every other entry point checks hasInit first. openBulletin builds the page URL from
 * the config and opens a single page, held in bulletinWebView until closeBulletin or
 * notifyWebAppClose clears it. Red-dot and scheme-jump notifications from the page are tracked and
 * passed as JSON to the listener from registerBulletinEventListener, and the parameter setters
 * re-request bulletin info for the targets that use the changed key.
 */
package com.quadavio.bulletin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConstants.BulletinParamsKey;
import com.quadavio.bulletin.bean.BulletinRedDotResult;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinPushManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *@Description: 公告sdk
 */
public class BulletinSdk {
    // 上下文
    public static Context application;
    // 渠道号
    public static int channel = -1;
    // 子渠道号
    public static String subChannel;
    // 环境变量
    public static String env;
    // 游戏语言
    public static String language;
    // 服务器
    public static String server;
    // 登录态
    public static String token;
    // 地区, cn/sg
    public static String region;
    // sdk是否初始化
    public static boolean hasInit = false;
    // 公告事件监听
    public static IBulletinEventListener eventListener;

    // 当前公告
    private static BulletinWebViewAppWrapper bulletinWebView;

    private BulletinSdk() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and the JVM's
     * class initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final BulletinSdk INSTANCE = new BulletinSdk();
    }

    /**
     * The instance has no fields of its own; its methods work on the same static state as the
     * static entry points.
     */
    public static BulletinSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // sdk初始化
    public static int initSync() {
        if (!hasInit) {
            if (application != null) {
                // 解析本地assert中公告类型配置
                BulletinConfigManager.parseFromAsserts(application);
                // 初始化事件上报
                BulletinEventLogManager.init(application);
            }
            // 检查配置文件是否有效
            if (channel == -1
                    || subChannel == null
                    || env == null
                    || application == null
                    || BulletinConfigManager.getBulletinConfig() == null) {
                ULog.e("[init] sdk config invalid");
                // sdk配置无效
                String errorMsg = "sdk config invalid: channel: " + channel + ", subChannel: " + subChannel + ", env: " + env + ", lanuage: " + language + ", context" + application + ", config: " + BulletinConfigManager.getBulletinConfig();
                HashMap<String, Object> map = new HashMap<>();
                map.put(BulletinConstants.EventParamKey.ERROR_CODE, -1);
                map.put(BulletinConstants.EventParamKey.ERROR_MESSAGE, errorMsg);
                BulletinEventLogManager.track(BulletinConstants.EventName.SDK_INIT_FAIL, map);
                return -1;
            } else {
                // hasInit must be true before the two preload calls below, because
                // preloadBulletinInfo returns at once while it is false.
                hasInit = true;
                BulletinCacheManager.getInstance().init();
                BulletinPushManager.initPushChannel();
                // 预加载公告页
                preloadBulletin();
                // 预先加载公告类型
                preloadBulletinInfo("");
                // 上报公告sdk初始化参数
                try {
                    // Channel is sent as a string; server and token are included only when set, the token masked.
                    JSONObject params = new JSONObject();
                    params.put("channel", channel + "");
                    params.put("sub_channel", subChannel);
                    params.put("language", language);
                    params.put("region", region);
                    if (!TextUtils.isEmpty(server)) {
                        params.put("server", server);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        params.put("token", "***");
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(BulletinConstants.EventParamKey.PARAMS, params.toString());
                    BulletinEventLogManager.track(BulletinConstants.EventName.SDK_PARAMS_SET, map);
                } catch (Throwable throwable) {
                    ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
                }
            }
        }
        // 上报初始化成功
        BulletinEventLogManager.track(BulletinConstants.EventName.SDK_INIT_SUCCESS, new HashMap<>());
        return 0;
    }

    // 打开公告
    public static void openBulletin(Activity activity, String type, HGNativeCallback bridgeCallback) {
        ULog.i("openBulletin: " + type);
        // 上报点击公告事件
        HashMap<String, Object> evMap = new HashMap<>();
        evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, type);
        BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_OPEN_REQUEST, evMap);
        // 检查是否未初始化
        if (!hasInit) {
            ULog.i("sdk not init");
            WebViewSdk.callbackNativeBridge(bridgeCallback, BulletinConstants.OpenBulletinCode.ERROR,
                    BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR, null);
            // 构造错误事件上报
            HashMap<String, Object> errMap = new HashMap<>();
            errMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, type);
            errMap.put(BulletinConstants.EventParamKey.ERROR_CODE, BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
            errMap.put(BulletinConstants.EventParamKey.ERROR_MESSAGE, "sdk not init");
            errMap.put(BulletinConstants.EventParamKey.URL, "");
            BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_OPEN_FAIL, errMap);
            return;
        }
        // 构造打开链接
        String entry = BulletinConfigManager.generateTargetUrl(type);
        // Empty when no target has this type name or when none of the matching targets has an
        // entry that parses.
        if (TextUtils.isEmpty(entry)) {
            ULog.e("url is empty");
            WebViewSdk.callbackNativeBridge(bridgeCallback, BulletinConstants.OpenBulletinCode.ERROR,
                    BulletinConstants.OpenBulletinErrorCode.TYPE_ERROR, null);
            HashMap<String, Object> errMap = new HashMap<>();
            errMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, type);
            errMap.put(BulletinConstants.EventParamKey.ERROR_CODE, BulletinConstants.OpenBulletinErrorCode.TYPE_ERROR);
            errMap.put(BulletinConstants.EventParamKey.ERROR_MESSAGE, "type not exist");
            errMap.put(BulletinConstants.EventParamKey.URL, "");
            BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_OPEN_FAIL, errMap);
            return;
        }
        // 当公告已经打开
        if (bulletinWebView != null) {
            ULog.e("bulletin is opening");
            WebViewSdk.callbackNativeBridge(bridgeCallback, BulletinConstants.OpenBulletinCode.ERROR,
                    BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR, null);
            HashMap<String, Object> errMap = new HashMap<>();
            errMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, type);
            errMap.put(BulletinConstants.EventParamKey.ERROR_CODE, BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
            errMap.put(BulletinConstants.EventParamKey.ERROR_MESSAGE, "bulletin is opening");
            errMap.put(BulletinConstants.EventParamKey.URL, entry);
            BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_OPEN_FAIL, errMap);
            return;
        }
        // 打开公告页
        bulletinWebView = new BulletinWebViewAppWrapper(type, entry, bridgeCallback);
        if (activity != null) {
            bulletinWebView.openBulletin(activity);
        } else {
            bulletinWebView.openBulletin();
        }
    }
    /**
     * Same as the three-argument form with no activity.
     */
    public static void openBulletin(String type, HGNativeCallback bridgeCallback) {
        openBulletin(null, type, bridgeCallback);
    }

    // 关闭公告页
    public static void closeBulletin() {
        ULog.i("closeBulletin");
        // 检查是否未初始化
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        // 公告有效则关闭
        if (bulletinWebView != null) {
            bulletinWebView.closeBulletin();
            bulletinWebView = null;
        }
    }

    // 根据公告类型获取红点状态
    public static String getRedDotState(String bulletinType) {
        ULog.i("getRedDotState： " + bulletinType);
        // 检查是否未初始化
        if (!hasInit) {
            ULog.i("sdk not init");
            return BulletinRedDotResult.obtainDefaultJson(bulletinType);
        }
        // 检查传入的bulletinType类型是否有效
        int type = BulletinConfigManager.transTypeName2Type(bulletinType);
        if (type >= 0) {
            BulletinRedDotResult result = BulletinRedDotManager.getCurrRedDotState(type);
            // 上报事件
            HashMap<String, Object> evMap = new HashMap<>();
            evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, bulletinType);
            evMap.put(BulletinConstants.EventParamKey.RED_DOT_STATUS, result.showRedDot);
            evMap.put(BulletinConstants.EventParamKey.POPUP_STATUS, result.showPopup);
            BulletinEventLogManager.track(BulletinConstants.EventName.RED_DOT_STATUS_QUERY, evMap);
            ULog.i("getRedDotState result:  " + result);
            return result.toString();
        }
        return BulletinRedDotResult.obtainDefaultJson(bulletinType);
    }

    // 显示web层toast
    public static void showWebToast(int level, String msg) {
        ULog.i("showWebToast： level:" + level + ", msg:" + msg);
        // 检查是否未初始化
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        if (bulletinWebView != null) {
            String LEVEL_INFO = "info";
            String LEVEL_WARN = "warn";
            String LEVEL_ERROR = "error";
            // 等级映射
            String toastLevel;
            switch (level) {
                case 0:
                    toastLevel = LEVEL_INFO;
                    break;
                case 1:
                    toastLevel = LEVEL_WARN;
                    break;
                case 2:
                    toastLevel = LEVEL_ERROR;
                    break;
                default:
                    ULog.e("showWebToast level invalid");
                    return;
            }
            // 上报事件
            HashMap<String, Object> evMap = new HashMap<>();
            evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, bulletinWebView.getTypeName());
            evMap.put(BulletinConstants.EventParamKey.TOAST_LEVEL, toastLevel);
            evMap.put(BulletinConstants.EventParamKey.TOAST_MESSAGE, msg);
            BulletinEventLogManager.track(BulletinConstants.EventName.TOAST_SHOW, evMap);
            bulletinWebView.showWebToast(toastLevel, msg);
        }
    }

    // 请求指定公告类型的弹窗和红点信息
    public static void requestPopupAndRedDot(String bulletinType) {
        ULog.i("requestPopupAndRedDot: " + bulletinType);
        // 检查是否未初始化
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        int type = BulletinConfigManager.transTypeName2Type(bulletinType);
        if (type >= 0) {
            // 上报事件
            HashMap<String, Object> evMap = new HashMap<>();
            evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, bulletinType);
            BulletinEventLogManager.track(BulletinConstants.EventName.RED_DOT_REFRESH_REQUEST, evMap);
            BulletinRequestManager.getInstance().requestBulletinInfo(type);
        } else {
            ULog.e("requestPopupAndRedDot but type invalid");
        }
    }

    // 设置全局配置信息
    public static void setupGlobalConfig(String env, JSONObject globalConfig, JSONObject config) {
        ULog.d("[init] setupGlobalConfig env: " + env);
        if (!BulletinSdk.hasInit) {
            BulletinSdk.env = env;
            try {
                BulletinSdk.region = globalConfig.optString("region");
                BulletinSdk.channel = globalConfig.optInt("channel");
                BulletinSdk.subChannel = globalConfig.optString("subChannel");
            } catch (Exception e) {
                ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
            }
        }
    }

    // 设置上下文
    public static void setContext(Context context) {
        // Stores the application context, so the static field does not hold on to an Activity
        // passed in here. Must run before initSync, which fails while application is null.
        ULog.d("[init] setContext");
        application = context.getApplicationContext();
    }

    // 注册公告事件监听
    public static void registerBulletinEventListener(HGNativeCallback callback) {
        eventListener = new IBulletinEventListener() {
            @Override
            public void onRedDotStateChange(BulletinRedDotResult result) {
                ULog.d("onRedDotStateChange: " + result);
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("eventCode", BulletinConstants.BulletinEventCode.EVENT_RED_DOT);
                    eventJson.put("data", result.toJson());
                    if (callback != null) {
                        callback.onResult(eventJson.toString());
                    }
                } catch (Exception e) {
                    ULog.e("onRedDotStateChange exception: " + ThrowableExt.stackTraceToString(e));
                }
            }

            @Override
            public void onSchemeJump(String entry) {
                ULog.d("onSchemeJump: " + entry);
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("eventCode", BulletinConstants.BulletinEventCode.EVENT_SCHEME_JUMP);
                    JSONObject dataJson = new JSONObject();
                    dataJson.put(BulletinConstants.EventParamKey.URL, entry);
                    eventJson.put("data", dataJson);
                    if (callback != null) {
                        callback.onResult(eventJson.toString());
                    }
                } catch (Exception e) {
                    ULog.e("onSchemeJump exception: " + ThrowableExt.stackTraceToString(e));
                }
            }
        };
    }

    // 预加载各公告容器界面
    private static void preloadBulletin(){
        for(BulletinTarget target: BulletinConfigManager.getBulletinConfig().bulletinList){
            if(target.needPreload){
                ULog.d("[init] preload: " + target.entry);
                WebViewSdk.preload(target.entry, new IPreloadCallback() {
                    @Override
                    public void onPreloadFailed(String entry, int errorCode) {
                        ULog.e("[init] preload failed: " + errorCode + ", url: " + entry);
                        // 上报事件
                        HashMap<String, Object> evMap = new HashMap<>();
                        evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, target.typeName);
                        evMap.put(BulletinConstants.EventParamKey.ERROR_CODE, errorCode);
                        evMap.put(BulletinConstants.EventParamKey.ERROR_MESSAGE, "");
                        BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_PRELOAD_FAIL, evMap);
                    }

                    @Override
                    public void onPreloadFinished(String entry) {
                        ULog.d("[init] preload finished: " + entry);
                        HashMap<String, Object> evMap = new HashMap<>();
                        evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, target.typeName);
                        BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_PRELOAD_SUCCESS, evMap);
                    }

                    @Override
                    public void onPreloadStarted(String entry) {
                        ULog.d("[init] preload start: " + entry);
                        HashMap<String, Object> evMap = new HashMap<>();
                        evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, target.typeName);
                        BulletinEventLogManager.track(BulletinConstants.EventName.BULLETIN_PRELOAD_START, evMap);
                    }
                });
            }
        }
    }

    // 预请求公告弹窗信息
    private static void preloadBulletinInfo(String changedParam) {
        if (!BulletinSdk.hasInit) {
            return;
        }
        for(BulletinTarget target : BulletinConfigManager.getBulletinConfig().bulletinList) {
            if(TextUtils.isEmpty(changedParam) || target.paramList.contains(changedParam)) {
                if (checkBulletinParamsReady(target)) {
                    ULog.d("[init] preloadInfo: " + target.type);
                    BulletinRequestManager.getInstance().requestBulletinInfo(target.type);
                }
            }
        }
    }

    // 检查公告容器参数是否存在
    private static boolean checkBulletinParamsReady(BulletinTarget target){
        if(target.paramList.contains(BulletinParamsKey.CHANNEL) && BulletinSdk.channel == -1){
            return false;
        } else if(target.paramList.contains(BulletinParamsKey.SUB_CHANNEL) && TextUtils.isEmpty(BulletinSdk.subChannel)){
            return false;
        } else if(target.paramList.contains(BulletinParamsKey.LANGUAGE) && TextUtils.isEmpty(BulletinSdk.language)){
            return false;
        } else if(target.paramList.contains(BulletinParamsKey.SERVER) && TextUtils.isEmpty(BulletinSdk.server)){
            return false;
        } else if(target.paramList.contains(BulletinParamsKey.TOKEN) && TextUtils.isEmpty(BulletinSdk.token)){
            return false;
        }
        return true;
    }

    // 公告容器通知公告容器关闭
    public void notifyWebAppClose(){
        bulletinWebView = null;
    }

    // 公告容器通知红点变化
    public void notifyRedDotStateChange(BulletinRedDotResult result){
        if (eventListener != null) {
            HashMap<String, Object> evMap = new HashMap<>();
            evMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, BulletinConfigManager.transType2TypeName(result.type));
            evMap.put(BulletinConstants.EventParamKey.RED_DOT_STATUS, result.showRedDot);
            evMap.put(BulletinConstants.EventParamKey.POPUP_STATUS, result.showPopup);
            // 上报事件
            BulletinEventLogManager.track(BulletinConstants.EventName.RED_DOT_MONITOR, evMap);

            eventListener.onRedDotStateChange(result);
        }
    }

    // 公告容器通知scheme跳转
    public void notifySchemeJump(String schemeEntry){
        if (eventListener != null) {
            eventListener.onSchemeJump(schemeEntry);
        }
    }

    // 设置公告渲染语言
    public void setLanguage(String language) {
        ULog.d("[init] setLanguage: " + language);
        try {
            JSONObject params = new JSONObject();
            params.put("language", language);
            HashMap<String, Object> map = new HashMap<>();
            map.put(BulletinConstants.EventParamKey.PARAMS, params.toString());
            BulletinEventLogManager.track(BulletinConstants.EventName.SDK_PARAMS_SET, map);
        } catch (Throwable throwable) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
        }
        if (!TextUtils.isEmpty(language) && !language.equals(BulletinSdk.language)) {
            BulletinSdk.language = language;
            preloadBulletinInfo(BulletinParamsKey.LANGUAGE);
        }
    }

    // 更新server
    public void setServer(String server) {
        ULog.d("[init] setServer: " + server);
        try {
            JSONObject params = new JSONObject();
            params.put("server", server);
            HashMap<String, Object> map = new HashMap<>();
            map.put(BulletinConstants.EventParamKey.PARAMS, params.toString());
            BulletinEventLogManager.track(BulletinConstants.EventName.SDK_PARAMS_SET, map);
        } catch (Throwable throwable) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
        }
        if (!TextUtils.isEmpty(server) && !server.equals(BulletinSdk.server)) {
            BulletinSdk.server = server;
            preloadBulletinInfo(BulletinParamsKey.SERVER);
        }
    }

    // 更新token
    public void setToken(String token) {
        ULog.d("[init] setToken, empty: " + TextUtils.isEmpty(token));
        try {
            JSONObject params = new JSONObject();
            // Only whether a token is set goes to the event log, as in the log line above.
            params.put("token", TextUtils.isEmpty(token) ? "" : "***");
            HashMap<String, Object> map = new HashMap<>();
            map.put(BulletinConstants.EventParamKey.PARAMS, params.toString());
            BulletinEventLogManager.track(BulletinConstants.EventName.SDK_PARAMS_SET, map);
        } catch (Throwable throwable) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
        }
        if (!TextUtils.isEmpty(token) && !token.equals(BulletinSdk.token)) {
            BulletinSdk.token = token;
        }
    }
}
