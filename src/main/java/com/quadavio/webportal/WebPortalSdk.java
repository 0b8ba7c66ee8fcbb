/*
 * Builds and preloads web portal entry URLs from an asset config, with all state held in static
 * fields. setupGlobalConfig and setContext come before initSync, which needs env, region and a
 * context. initSync parses the targets once and preloads every target marked for preload. Later
 * setLanguage, setServer and setToken calls store a new non-empty value and preload again only the
 * targets whose param list names it. Each URL carries only the query parameters its target lists,
 * taken from the current static values.
 */
package com.quadavio.webportal;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import okhttp3.HttpUrl;

/**
 *@Description: 网页入口sdk
 */
public class WebPortalSdk {
    private static final String CONFIG_FILE_NAME = "webportalconfig.json";

    // 入口参数key
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_SUB_CHANNEL = "subChannel";
    private static final String PARAM_PLATFORM = "platform";
    private static final String PARAM_LANGUAGE = "language";
    private static final String PARAM_SERVER = "server";
    private static final String PARAM_TOKEN = "token";

    // 上下文
    private static Context application;
    // 渠道号
    private static int channel = -1;
    // 子渠道号
    private static String subChannel;
    // 环境变量
    private static String env;
    // 地区, cn/sg
    private static String region;
    // 游戏语言
    private static String language;
    // 服务器
    private static String server;
    // 登录态
    private static String token;
    // sdk是否初始化
    private static boolean hasInit = false;
    // 入口列表
    private static List<WebPortalTarget> targetList = new ArrayList<>();

    private WebPortalSdk() {
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call. The instance holds no state, and its
     * setters write the static fields.
     */
    private static class SingletonHolder {
        private static final WebPortalSdk INSTANCE = new WebPortalSdk();
    }

    public static WebPortalSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 设置全局配置信息
    public static void setupGlobalConfig(String env, JSONObject globalConfig, JSONObject config) {
        ULog.d("[portal] setupGlobalConfig env: " + env);
        // env is set before the try, so it is kept even when globalConfig cannot be read.
        WebPortalSdk.env = env;
        try {
            WebPortalSdk.region = globalConfig.optString("region");
            // optInt gives 0 when channel is absent, which replaces the initial -1.
            WebPortalSdk.channel = globalConfig.optInt("channel");
            WebPortalSdk.subChannel = globalConfig.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    // 设置上下文
    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed in; context must be non-null.
        application = context.getApplicationContext();
    }

    // sdk初始化, 0 成功, -1 参数无效
    public static int initSync() {
        // A second call returns 0 without rereading the config or preloading.
        if (hasInit) {
            return 0;
        }
        if (TextUtils.isEmpty(env) || TextUtils.isEmpty(region) || application == null) {
            ULog.e("[portal] init param invalid");
            return -1;
        }
        // A missing asset yields an empty string, which parseTargets turns into an empty list.
        // Init then still succeeds, with zero targets.
        targetList = parseTargets(readConfig(application));
        hasInit = true;
        ULog.d("[portal] init success, targets: " + targetList.size());
        preloadTargets("");
        return 0;
    }

    // 设置语言
    public void setLanguage(String language) {
        ULog.d("[portal] setLanguage: " + language);
        // Empty or unchanged values are ignored, so repeating a value does not preload again.
        // Before initSync the value is only stored, and the full preload in initSync uses it.
        if (!TextUtils.isEmpty(language) && !language.equals(WebPortalSdk.language)) {
            WebPortalSdk.language = language;
            preloadTargets(PARAM_LANGUAGE);
        }
    }

    // 更新server
    public void setServer(String server) {
        ULog.d("[portal] setServer: " + server);
        if (!TextUtils.isEmpty(server) && !server.equals(WebPortalSdk.server)) {
            WebPortalSdk.server = server;
            preloadTargets(PARAM_SERVER);
        }
    }

    // 更新token
    public void setToken(String token) {
        ULog.d("[portal] setToken, empty: " + TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token) && !token.equals(WebPortalSdk.token)) {
            WebPortalSdk.token = token;
            preloadTargets(PARAM_TOKEN);
        }
    }

    private static String readConfig(Context context) {
        StringBuilder sbResult = new StringBuilder();
        // Lines are joined without separators, so a value split across lines is joined with no
        // space.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE_NAME)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sbResult.append(line);
            }
        } catch (Exception e) {
            ULog.e("[portal] read config exception: " + ThrowableExt.stackTraceToString(e));
        }
        return sbResult.toString();
    }

    // 解析入口配置, 无效入口跳过
    static List<WebPortalTarget> parseTargets(String cfgData) {
        List<WebPortalTarget> list = new ArrayList<>();
        try {
            // getJSONObject throws when "targets" is missing or is not an object, which gives an
            // empty list.
            JSONObject targets = new JSONObject(cfgData).getJSONObject("targets");
            Iterator<String> it = targets.keys();
            while (it.hasNext()) {
                String name = it.next();
                JSONObject obj = targets.optJSONObject(name);
                // A target whose value is not an object, or which WebPortalTarget.parse returns as
                // null, is logged and skipped without failing the rest.
                WebPortalTarget target = obj == null ? null : WebPortalTarget.parse(name, obj);
                if (target != null) {
                    list.add(target);
                } else {
                    ULog.e("[portal] target skipped: " + name);
                }
            }
        } catch (Exception e) {
            ULog.e("[portal] parse config exception: " + ThrowableExt.stackTraceToString(e));
        }
        return list;
    }

    // 预加载入口页; changedParam为空时加载全部, 否则只加载参数中含有它的入口
    private static void preloadTargets(String changedParam) {
        if (!hasInit) {
            return;
        }
        for (WebPortalTarget target : targetList) {
            // For example, setToken with a new token preloads only targets with needPreload whose
            // paramList contains "token".
            if (target.needPreload && (TextUtils.isEmpty(changedParam) || target.paramList.contains(changedParam))) {
                String url = generateTargetUrl(target);
                // Null when HttpUrl cannot parse the entry as an http or https URL.
                if (TextUtils.isEmpty(url)) {
                    ULog.e("[portal] entry invalid: " + target.name);
                    continue;
                }
                ULog.d("[portal] preload: " + url);
                // The callbacks only log; a failed preload is not retried here.
                WebViewSdk.preload(url, new IPreloadCallback() {
                    @Override
                    public void onPreloadFailed(String entry, int errorCode) {
                        ULog.e("[portal] preload failed: " + errorCode + ", url: " + entry);
                    }

                    @Override
                    public void onPreloadFinished(String entry) {
                        ULog.d("[portal] preload finished: " + entry);
                    }

                    @Override
                    public void onPreloadStarted(String entry) {
                        ULog.d("[portal] preload start: " + entry);
                    }
                });
            }
        }
    }

    // 构造入口链接, 只带入口参数中列出的参数
    private static String generateTargetUrl(WebPortalTarget target) {
        HttpUrl url = HttpUrl.parse(target.entry);
        if (url == null) {
            return null;
        }
        HttpUrl.Builder builder = url.newBuilder();
        // Parameters follow paramList order, and a key listed twice adds its parameter twice.
        // Channel, subChannel and platform are always added when listed; language, server and
        // token are left out while empty, and language is sent as "lang".
        for (String key : target.paramList) {
            if (PARAM_CHANNEL.equals(key)) {
                builder.addQueryParameter("channel", String.valueOf(channel));
            }
            if (PARAM_SUB_CHANNEL.equals(key)) {
                builder.addQueryParameter("subChannel", String.valueOf(subChannel));
            }
            if (PARAM_PLATFORM.equals(key)) {
                builder.addQueryParameter("platform", "Android");
            }
            if (PARAM_LANGUAGE.equals(key) && !TextUtils.isEmpty(language)) {
                builder.addQueryParameter("lang", language);
            }
            if (PARAM_SERVER.equals(key) && !TextUtils.isEmpty(server)) {
                builder.addQueryParameter("server", server);
            }
            if (PARAM_TOKEN.equals(key) && !TextUtils.isEmpty(token)) {
                builder.addQueryParameter("token", token);
            }
        }
        return builder.toString();
    }
}
