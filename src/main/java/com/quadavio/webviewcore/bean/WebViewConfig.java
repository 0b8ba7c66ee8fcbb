/*
 * Holds app-wide settings for a web view component in three static groups: a core timeout, mini
 * web view display options, and a web app loading style, each starting at built-in defaults.
 * readConfigFromAssets replaces a group only when the bundled JSON file has that section, building
 * a fresh object and swapping the static reference. Per-page settings come either from
 * MiniWebViewConfig.readFromJson, which falls back field by field on the current global values, or
 * from the two builders, which copy the current global object. Reading the assets before parsing
 * or building makes the asset values the baseline for both.
 */
package com.quadavio.webviewcore.bean;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class WebViewConfig {

    private static final String CONFIG_FILE_NAME = "webviewconfig.json";

    /**
     * These start non-null; the getters' null checks only hand back a fresh default without
     * storing it.
     */
    private static CoreConfig sCoreConfig = new CoreConfig();
    private static MiniWebViewConfig sMiniWebViewConfig = new MiniWebViewConfig();
    private static WebViewAppConfig sWebViewAppConfig = new WebViewAppConfig();

    public static CoreConfig getCoreConfig() {
        return sCoreConfig == null ? new CoreConfig() : sCoreConfig;
    }

    public static MiniWebViewConfig getMiniWebViewConfig() {
        return sMiniWebViewConfig == null ? new MiniWebViewConfig() : sMiniWebViewConfig;
    }

    public static WebViewAppConfig getWebViewAppConfig() {
        return sWebViewAppConfig == null ? new WebViewAppConfig() : sWebViewAppConfig;
    }

    /**
     * 从 assets 中读取配置文件设置配置
     *
     * @param context Context
     */
    public static void readConfigFromAssets(Context context) {
        // Declared outside the try so the finally block can close it whether parsing succeeds or
        // fails.
        BufferedReader br = null;
        try {
            StringBuilder jsonStrBuilder = new StringBuilder();
            AssetManager assetMgr = context.getAssets();
            // A missing asset throws here and is caught below, so all three groups keep their
            // previous values.
            br = new BufferedReader(new InputStreamReader(assetMgr.open(CONFIG_FILE_NAME)));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with nothing between them; JSON
                // still parses because line breaks only act as whitespace between tokens.
                jsonStrBuilder.append(line);
            }
            // Malformed JSON throws here, before any group is replaced, so a bad file never leaves
            // the groups partly updated.
            JSONObject rootObj = new JSONObject(jsonStrBuilder.toString());

            // core
            JSONObject coreObj = rootObj.optJSONObject("core");
            // An absent or non-object "core" entry keeps the current core settings; a missing
            // "timeout" gives 10000.
            if (coreObj != null) {
                CoreConfig coreConfig = new CoreConfig();
                coreConfig.timeout = coreObj.optLong("timeout", 10000L);
                sCoreConfig = coreConfig;
            }

            // mini_webview
            JSONObject miniWebviewObj = rootObj.optJSONObject("mini_webview");
            if (miniWebviewObj != null) {
                MiniWebViewConfig config = new MiniWebViewConfig();

                // Unlike readFromJson, these values are not checked against the valid lists, and
                // orientation is not read, so it stays 0.
                config.themeMode = miniWebviewObj.optInt("theme_mode", 0);
                config.isTitleBarVisible = miniWebviewObj.optBoolean("title_bar", true);
                config.enterAnimation = miniWebviewObj.optInt("animation", 0);

                sMiniWebViewConfig = config;
            }

            // web_app
            JSONObject miniWebAppObj = rootObj.optJSONObject("web_app");
            if (miniWebAppObj != null) {
                WebViewAppConfig config = new WebViewAppConfig();
                config.loadingStyle = miniWebAppObj.optInt("loading_style", 0);
                sWebViewAppConfig = config;
            }
        } catch (Exception e) {
            ULog.e("readConfigFromAssets exception: " + ThrowableExt.stackTraceToString(e));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class CoreConfig {

        // 超时时间
        public long timeout = 10000L;
    }

    public static class MiniWebViewConfig implements Cloneable {

        /**
         * 主题
         */
        public int themeMode = 0;
        /**
         * 标题栏是否可见 默认true 可见 false 不可见
         */
        public boolean isTitleBarVisible = true;
        /**
         * 入场动画
         */
        public int enterAnimation = 0;
        /**
         * 屏幕朝向
         */
        public int orientation = 0;

        /**
         * Builds a per-page config from a JSON string, using the global mini web view values for
         * missing or invalid fields.
         */
        public static MiniWebViewConfig readFromJson(String jsonString) {

            try {
                JSONObject rootObj = new JSONObject(jsonString);
                MiniWebViewConfig config = new MiniWebViewConfig();

                int mode = rootObj.optInt("theme_mode", getMiniWebViewConfig().themeMode);
                // A value not in the valid list falls back to the global one: for example,
                // "theme_mode": 99 takes the global themeMode if 99 is not listed, and a missing
                // key takes it directly.
                config.themeMode = !Constants.ThemeMode.validList.contains(mode) ? WebViewConfig.getMiniWebViewConfig().themeMode : mode;

                config.isTitleBarVisible = rootObj.optBoolean("title_bar", WebViewConfig.getMiniWebViewConfig().isTitleBarVisible);

                int animationType = rootObj.optInt("animation", getMiniWebViewConfig().enterAnimation);
                config.enterAnimation = !Constants.EnterAnimation.validList.contains(animationType) ? WebViewConfig.getMiniWebViewConfig().enterAnimation : animationType;

                int orientationtype = rootObj.optInt("orientation", getMiniWebViewConfig().orientation);
                config.orientation = !Constants.ScreenOrientation.validList.contains(orientationtype) ? WebViewConfig.getMiniWebViewConfig().orientation : orientationtype;

                return config;
            } catch (Exception e) {
                // Returns the shared global instance itself, not a copy, so a caller that changes
                // it changes the global defaults.
                return WebViewConfig.getMiniWebViewConfig();
            }
        }

        /**
         * A shallow copy is a full copy here because all fields are primitives; the AssertionError
         * cannot be reached while the class implements Cloneable.
         */
        @Override
        public MiniWebViewConfig clone() {
            try {
                return (MiniWebViewConfig) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError();
            }
        }
    }

    public static class WebViewAppConfig implements Cloneable {

        // 加载样式
        public int loadingStyle = 0;

        @Override
        public WebViewAppConfig clone() {
            try {
                return (WebViewAppConfig) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError();
            }
        }
    }

    public static class MiniWebViewConfigBuilder {
        private MiniWebViewConfig config;

        public MiniWebViewConfigBuilder() {
            // Copies the global values at construction time, so asset values read later do not
            // reach this builder, and setters leave the global object untouched; setters do no
            // validation.
            config = sMiniWebViewConfig.clone();
        }

        public MiniWebViewConfigBuilder setThemeMode(int mode) {
            config.themeMode = mode;
            return this;
        }

        public MiniWebViewConfigBuilder setTitleBarVisible(boolean isVisible) {
            config.isTitleBarVisible = isVisible;
            return this;
        }

        public MiniWebViewConfigBuilder setEnterAnimation(int animation) {
            config.enterAnimation = animation;
            return this;
        }

        public MiniWebViewConfigBuilder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        /**
         * Each call returns the same object, so setters called after build still change the config
         * already handed out.
         */
        public MiniWebViewConfig build() {
            return config;
        }
    }

    public static class WebViewAppConfigBuilder {
        private WebViewAppConfig config;

        public WebViewAppConfigBuilder() {
            // Same copy-on-construct rule as the mini web view builder: it captures the loading
            // style current at this moment.
            config = sWebViewAppConfig.clone();
        }

        public WebViewAppConfigBuilder setLoadingStyle(int loadingStyle) {
            config.loadingStyle = loadingStyle;
            return this;
        }

        public WebViewAppConfig build() {
            return config;
        }
    }

}
