package com.quadavio.webviewcore.miniwebview;

import android.app.Activity;
import android.content.Intent;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.ReflectUtils;

import java.util.HashMap;

public class MiniWebView {

    /**
     * Opens url in MiniWebViewActivity over the current Unity activity. config is a JSON object
     * with the keys of Constants.MiniWebViewConfigKey; a missing or invalid key, or no config,
     * takes the global mini_webview config. The callback hears MINI_WEB_CLOSE when the page is
     * closed, and MINI_WEB_OPEN_FAIL when there is no activity to open it from or the page fails
     * to load (then with the load error code).
     */
    public static void openForUnity(String url, String config, HGNativeCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.EventLogKey.KEY_URL, url);

        Activity activity = ReflectUtils.reflectUnityCurrActivity();
        if (activity == null) {
            ULog.e("openForUnity: no current activity");
            params.put(Constants.EventLogKey.KEY_REASON, "activity is null");
            EventLogManager.track(Constants.EventName.EVENT_MINI_WEB_OPEN_FAILED, params);
            WebViewSdk.callbackNativeBridge(callback, Constants.MiniWebCallbackCode.MINI_WEB_OPEN_FAIL, null, "activity is null");
            return;
        }

        WebViewConfig.MiniWebViewConfig miniConfig = WebViewConfig.MiniWebViewConfig.readFromJson(config);
        MiniWebViewActivity.setEventListener(new MiniWebViewEventListener() {
            @Override
            public void onClose() {
                WebViewSdk.callbackNativeBridge(callback, Constants.MiniWebCallbackCode.MINI_WEB_CLOSE, null, null);
            }

            @Override
            public void onLoadFailed(MiniWebViewLoadFailedDetail detail) {
                WebViewSdk.callbackNativeBridge(callback, Constants.MiniWebCallbackCode.MINI_WEB_OPEN_FAIL, detail.errorCode, detail.detail);
            }

            @Override
            public void onLoadSuccess() {
                ULog.d("mini web view loaded: " + url);
            }
        });

        Intent intent = new Intent(activity, MiniWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(Constants.MiniWebViewConfigKey.ORIENTATION, miniConfig.orientation);
        intent.putExtra(Constants.MiniWebViewConfigKey.THEME_MODE, miniConfig.themeMode);
        intent.putExtra(Constants.MiniWebViewConfigKey.ENTER_ANIM, miniConfig.enterAnimation);
        intent.putExtra(Constants.MiniWebViewConfigKey.TITLE_BAR_VISIBLE, miniConfig.isTitleBarVisible);
        activity.startActivity(intent);
        // The same choice as MiniWebViewActivity.finish(): no animation, or sliding up over the
        // game, which stays in place.
        if (miniConfig.enterAnimation == Constants.EnterAnimation.DEFAULT) {
            activity.overridePendingTransition(0, 0);
        } else if (miniConfig.enterAnimation == Constants.EnterAnimation.SLIDE_UP) {
            activity.overridePendingTransition(R.anim.hg_wv_activity_enter, R.anim.hg_wv_activity_fake);
        }
        EventLogManager.track(Constants.EventName.EVENT_MINI_WEB_OPEN, params);
    }
}
