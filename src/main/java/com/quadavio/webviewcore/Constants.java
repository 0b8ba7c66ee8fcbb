/*
 * Holds the string keys, event names and integer codes shared across the web view SDK. These cover
 * config JSON keys, analytics event names and log field keys, mini web view callback codes and a
 * close broadcast action. They also include option codes for orientation, theme, enter animation
 * and loading style, plus the JS bridge name and a default local server port. Each option group
 * pairs its int codes with a validList holding exactly those codes, so code that reads a config
 * value can check it by membership. Everything is static, and the only runtime work is building
 * those lists.
 */
package com.quadavio.webviewcore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {

    // region Web View Sdk

    // Web View sdk version
    public static final String SDK_VERSION = "2.1.3";

    // the tag for js scheme
    public static final String HG_SCHEME_TAG = "uniwebview";

    public static final String HG_FONT_TAG = "font";

    // endregion

    // region Web View Sdk config json

    /**
     * json key relative define
     */
    public static class MiniWebViewConfigKey {
        // 是否显示标题栏
        public static final String TITLE_BAR_VISIBLE = "title_bar";
        // 屏幕旋转
        public static final String ORIENTATION = "orientation";
        // 主题模式
        public static final String THEME_MODE = "theme_mode";
        // 进场动画
        public static final String ENTER_ANIM = "animation";
    }

    /**
     * Key for the app loading animation setting, kept apart from the mini web view keys; its
     * matching codes are in WebViewAppLoadingType.
     */
    public static class WebViewAppConfigKey {
        // app loading动画配置
        public static final String LOADING_STYLE = "loading_style";
    }

    // endregion

    // region Web View Event Name define

    public static class EventName {
        // region mini web view
        public static final String EVENT_MINI_WEB_OPEN = "mini_wv_open";
        /**
         * Mini web view events all share the mini_wv_ prefix, so a log consumer can group them by
         * prefix.
         */
        public static final String EVENT_MINI_WEB_OPEN_FAILED = "mini_wv_open_failed";
        public static final String EVENT_MINI_WEB_NAV_BACK = "mini_wv_nav_back";
        public static final String EVENT_MINI_WEB_NAV_REFRESH = "mini_wv_nav_refresh";
        public static final String EVENT_MINI_WEB_NAV_CLOSE = "mini_wv_nav_close";
        // endregion

        // region web view
        public static final String EVENT_PAGE_START = "wv_page_start";
        /**
         * Page lifecycle events use the wv_page_ prefix; resource errors get their own name so
         * they stay distinct from page errors.
         */
        public static final String EVENT_PAGE_FINISH = "wv_page_finish";
        public static final String EVENT_PAGE_ERROR = "wv_page_err";
        public static final String EVENT_PAGE_RES_ERROR = "wv_page_res_err";
        public static final String EVENT_PAGE_NAV = "wv_page_nav";
        public static final String EVENT_LOAD_URL = "wv_load_url";
        public static final String EVENT_PAGE_PERF = "wv_page_perf";
        // endregion

        // region web view app
        public static final String EVENT_WEB_APP_EXIT = "app_wv_exit";
        public static final String EVENT_WEB_APP_START = "app_wv_start";
        // endregion

        // region preload
        public static final String EVENT_PRELOAD_START = "preload_wv_start";
        public static final String EVENT_PRELOAD_DONE = "preload_wv_done";
        // endregion
    }

    /**
     * Field keys attached to the events above, stored as short wire names: KEY_COST_TIME is
     * written as dur. Renaming a constant leaves logged records unchanged, but editing its string
     * changes the field name.
     */
    public static class EventLogKey {
        public static final String KEY_SDK_VERSION = "wv_sdk_ver";
        public static final String KEY_URL = "url";
        public static final String KEY_TYPE = "type";
        public static final String KEY_CODE = "code";
        public static final String KEY_REASON = "reason";

        /**
         * sys_err_code is a separate key from code, so a system error code and the SDK's own code
         * can sit in one record.
         */
        public static final String KEY_ERROR_CODE = "sys_err_code";
        public static final String KEY_TARGET_URL = "target_url";
        public static final String KEY_ENTRY_URL = "entry_url";
        public static final String KEY_NAV_URL = "nav_url";
        public static final String KEY_COST_TIME = "dur";
        public static final String KEY_CURR_URL = "cur_url";
        public static final String KEY_PRELOADED = "preloaded";
        public static final String KEY_RES_URL = "res_url";
    }

    // endregion

    // region MiniWebViewActivity define

    public static class MiniWebCallbackCode {
        /**
         * Result codes for the mini web view callback: 0 when it closes, 1 when opening fails.
         */
        public static final int MINI_WEB_CLOSE = 0;
        public static final int MINI_WEB_OPEN_FAIL = 1;
    }

    /**
     * Intent action string, prefixed with the package name so it does not collide with actions
     * from other apps.
     */
    public static final String CLOSE_MINI_WEB_ACTION = "com.quadavio.webviewcore.CLOSE_MINI";

    // 屏幕方向
    public static class ScreenOrientation {
        // 强制横屏
        public static final int LANDSCAPE = 0;
        // 强制竖屏
        public static final int PORTRAIT = 1;
        // 根据手机方向旋转
        public static final int SENSOR = 2;
        /**
         * Contains exactly the three codes above, so a parsed orientation of 3 fails a contains
         * check while 0, 1 and 2 pass.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(
                LANDSCAPE,
                PORTRAIT,
                SENSOR
        ));
    }

    /**
     * Theme codes are 0 auto, 1 dark and 2 light; validList holds the same values in the same
     * order.
     */
    public static class ThemeMode {
        public static final int AUTO = 0;
        public static final int DARK = 1;
        public static final int LIGHT = 2;
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(
                AUTO,
                DARK,
                LIGHT
        ));
    }

    // 进场动画
    public static class EnterAnimation {
        /**
         * Only two enter animation codes exist, so its validList accepts only 0 and 1.
         */
        public static final int DEFAULT = 0;
        public static final int SLIDE_UP = 1;
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(
                DEFAULT,
                SLIDE_UP
        ));
    }

    // webview loading动画
    public static class WebViewAppLoadingType {
        /**
         * Loading style codes run from 0 to 2 with NONE first; the validList below holds the same
         * three values.
         */
        public static final int NONE = 0;
        // 旋转loading框
        public static final int ROTATE = 1;
        // 闪动loading框
        public static final int SCALE = 2;

        // loading方式值集
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(
                NONE,
                ROTATE,
                SCALE
        ));
    }

    // endregion

    // region JS Bridge define
    // js侧的桥接类名
    public static final String HG_WEB_JS_CLASS = "__JSBridge__";
    // endregion

    // 默认的本地服务端口
    public static final int HG_DEFAULT_LOCAL_SERVER_PORT = 51596;
}
