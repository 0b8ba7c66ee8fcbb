/*
 * Wraps one bulletin web page in a WebViewApp and binds it to a bulletin type name, the numeric
 * type derived from that name, and a native callback. The constructor's listener turns page
 * lifecycle events into three things: BulletinSdk and BulletinRequestManager notifications, native
 * callback results, and tracked events. When the view is created, it registers five JS bridge
 * names that dispatch to the public handler methods below. syncInfo and readBulletin do their work
 * on an async thread. The three link handlers read a "url" field from the JS data, log a
 * link_click and then open the target.
 */
package com.quadavio.bulletin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.WebSyncInfoData;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.miniwebview.MiniWebView;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.WebViewApp;
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告WebViewApp的包装类，用于绑定公告的类型、Url和native回调
 */
public class BulletinWebViewAppWrapper {
    /**
     * Created once in the constructor; the listener callbacks and JS handlers read this field
     * rather than a local, and every public forwarding method skips its call while it is null.
     */
    private WebViewApp webViewApp;
    private String typeName;
    /**
     * Numeric bulletin type, computed once from typeName by BulletinConfigManager and used for
     * request gating, red dot cache updates and read lookups.
     */
    private int type;

    public BulletinWebViewAppWrapper(String typeName, String url, HGNativeCallback callback) {
        this.typeName = typeName;
        this.type = BulletinConfigManager.transTypeName2Type(typeName);
        webViewApp = new WebViewApp(url, null, new WebViewAppEventListener() {
            @Override
            public void onViewCreated() {
                // JS names differ from the handler names: "openGameScheme" goes to
                // jumpGameFeature, "openExternalBrowser" to jumpSystemBrowser and
                // "openMiniWebView" to jumpMiniWebView.
                webViewApp.registerJsMethod("syncInfo", BulletinWebViewAppWrapper.this::syncInfo);
                webViewApp.registerJsMethod("readBulletin", BulletinWebViewAppWrapper.this::readBulletin);
                webViewApp.registerJsMethod("openGameScheme", BulletinWebViewAppWrapper.this::jumpGameFeature);
                webViewApp.registerJsMethod("openExternalBrowser", BulletinWebViewAppWrapper.this::jumpSystemBrowser);
                webViewApp.registerJsMethod("openMiniWebView", BulletinWebViewAppWrapper.this::jumpMiniWebView);
            }

            @Override
            public void onOpen() {
                // Marks this type as showing, so BulletinRequestManager puts later
                // requestBulletinInfo calls for any type into its pending set until
                // notifyBulletinClose.
                BulletinRequestManager.getInstance().notifyBulletinOpen(BulletinWebViewAppWrapper.this.type);
            }

            @Override
            public void onOpenFailed() {
                BulletinSdk.getInstance().notifyWebAppClose();
                // Native gets OpenBulletinCode.ERROR with INTERNAL_ERROR, and the tracked event
                // carries the same code with a fixed message.
                WebViewSdk.callbackNativeBridge(callback, BulletinConstants.OpenBulletinCode.ERROR,
                        BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR, null);
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("error_code", BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
                params.put("error_message", "sdk internal error");
                params.put("url", url);
                BulletinEventLogManager.track("bulletin_open_failed", params);
            }

            @Override
            public void onClose() {
                BulletinSdk.getInstance().notifyWebAppClose();
                // Clears the shown type in the request manager and immediately sends any requests
                // deferred while this bulletin was open.
                BulletinRequestManager.getInstance().notifyBulletinClose();
                // 关闭回调
                WebViewSdk.callbackNativeBridge(callback, BulletinConstants.OpenBulletinCode.CLOSE, null, null);
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("url", url);
                BulletinEventLogManager.track("bulletin_close", params);
            }

            @Override
            public void onPageLoadFinished() {
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("url", url);
                // Success is tracked only when the page finishes loading, not when the app opens.
                BulletinEventLogManager.track("bulletin_open_success", params);
            }

            @Override
            public void onPageLoadError(WebViewAppExitDetail detail) {
                BulletinSdk.getInstance().notifyWebAppClose();
                BulletinRequestManager.getInstance().notifyBulletinClose();
                // 发生error原因有2种，异常退出和带error的页面退出
                int resCode = detail.exitCode == ExitCode.ERROR ? BulletinConstants.OpenBulletinErrorCode.PAGE_ERROR
                        : BulletinConstants.OpenBulletinErrorCode.PAGE_TIMEOUT;
                // An exitCode of ExitCode.ERROR maps to PAGE_ERROR and any other exit code maps to
                // PAGE_TIMEOUT; that code goes to native and into the event, with the system
                // errorCode and errorDetail from the detail.
                WebViewSdk.callbackNativeBridge(callback, BulletinConstants.OpenBulletinCode.ERROR, resCode, null);
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("error_code", resCode);
                params.put("sys_error_code", detail.errorCode);
                params.put("error_message", detail.errorDetail);
                params.put("url", url);
                BulletinEventLogManager.track("bulletin_open_failed", params);
            }

            @Override
            public void onSchemeJump(String schemeUrl) {
                // 埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                // web跳转的scheme是gameScheme
                params.put("link_type", "game_scheme");
                params.put("target_url", schemeUrl);
                // Tracked with link_type game_scheme and forwarded to BulletinSdk in the same way
                // as jumpGameFeature.
                BulletinEventLogManager.track("link_click", params);
                BulletinSdk.getInstance().notifySchemeJump(schemeUrl);
            }
        });
    }

    public void openBulletin() {
        if (webViewApp != null) {
            // Shows without an explicit Activity; the overload below passes one through.
            webViewApp.show();
        }
    }

    public void openBulletin(Activity activity) {
        if (webViewApp != null) {
            webViewApp.show(activity);
        }
    }

    public void closeBulletin() {
        if (webViewApp != null) {
            webViewApp.close();
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public void showWebToast(String msg, String type) {
        if (webViewApp != null) {
            webViewApp.showWebToast(msg, type);
        }
    }

    /**
     * Parses param.data as a single OpenBulletinItem on a background thread and records the last
     * read time and count for this type; when parse returns null, nothing changes. No JS callback
     * is sent.
     */
    public void readBulletin(final JsMethodParam param) {
        ULog.d("jsBridge: readBulletin(): " + param);
        ThreadUtils.postOnAsync(() -> {
            WebSyncInfoData.OpenBulletinItem bulletinItem = WebSyncInfoData.OpenBulletinItem.parse(param.data);
            if (bulletinItem != null) {
                // 更新上次读取的时间和条数
                BulletinRedDotManager.updateLocalRedDotCacheWhenRead(type, bulletinItem);
            }
        });
    }

    /**
     * On a background thread, parses the sync payload and updates the red dot cache. It then
     * collects the cid of each onlineList item, asks the cache which of those are already read for
     * this type, and answers the JS callback with those cids. Nothing is sent back when parsing
     * returns null.
     */
    public void syncInfo(final JsMethodParam param) {
        ULog.d("jsBridge: syncInfo()");
        ThreadUtils.postOnAsync(() -> {
            try {
                WebSyncInfoData webSyncInfoData = WebSyncInfoData.parse(param.data);
                if (webSyncInfoData != null) {
                    // 更新红点
                    BulletinRedDotManager.updateLocalRedDotCacheWhenSyncInfo(type, webSyncInfoData);
                    // 构建cidList
                    List<String> cidList = new ArrayList<>();
                    for (WebSyncInfoData.OpenBulletinItem openBulletinItem : webSyncInfoData.onlineList) {
                        cidList.add(openBulletinItem.cid);
                    }
                    // 校验潜在的漏读情况
                    List<Bulletin> readBulletinList = BulletinCacheManager.getInstance().getAllReadBulletin(type, cidList);
                    JSONArray readCidList = new JSONArray();
                    for (Bulletin readBulletin : readBulletinList) {
                        readCidList.put(readBulletin.cid);
                    }
                    // 构建data
                    JSONObject data = new JSONObject();
                    data.put("list", readCidList);
                    // 将readCidList返回给前端
                    if (webViewApp != null) {
                        // The JSON is wrapped in single quotes before it is handed over; for
                        // example, read cids a1 and b2 give '{"list":["a1","b2"]}'.
                        webViewApp.notifyJsCallback(param.callback, "'" + data.toString() + "'");
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing, the cache lookup or building the JSON ends here, and the
                // JS callback is then not called.
                ULog.e("synInfo exception: " + ThrowableExt.stackTraceToString(e));
            }
        });
    }

    /**
     * Expects param.data to be JSON with a "url" string; a missing key makes getString throw into
     * the catch, and an empty url is ignored without logging a click.
     */
    public void jumpGameFeature(JsMethodParam param) {
        ULog.d("jsBridge: jumpGameFeature(): " + param);
        try {
            JSONObject json = new JSONObject(param.data);
            String gameSchemeUrl = json.getString("url");
            if (!TextUtils.isEmpty(gameSchemeUrl)) {
                // 埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("link_type", "game_scheme");
                params.put("target_url", gameSchemeUrl);
                BulletinEventLogManager.track("link_click", params);
                BulletinSdk.getInstance().notifySchemeJump(gameSchemeUrl);
            }
        } catch (Exception e) {
            ULog.e("jumpGameFeature exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void jumpMiniWebView(JsMethodParam param) {
        ULog.d("jsBridge: jumpMiniWebView(): " + param);
        try {
            JSONObject json = new JSONObject(param.data);
            String url = json.getString("url");
            if (!TextUtils.isEmpty(url)) {
                // 埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("link_type", "mini_webview");
                params.put("target_url", url);
                BulletinEventLogManager.track("link_click", params);
                // Opens the URL in the mini web view, with no extra arguments.
                MiniWebView.openForUnity(url, null, null);
            }
        } catch (Exception e) {
            ULog.e("jumpMiniWebView exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void jumpSystemBrowser(JsMethodParam param) {
        ULog.d("jsBridge: jumpSystemBrowser(): " + param);
        try {
            JSONObject json = new JSONObject(param.data);
            String url = json.getString("url");
            if (!TextUtils.isEmpty(url)) {
                // 埋点
                Map<String, Object> params = new HashMap<>();
                params.put("bulletin_type", typeName);
                params.put("link_type", "external");
                params.put("target_url", url);
                BulletinEventLogManager.track("link_click", params);

                // An ACTION_VIEW intent with CATEGORY_BROWSABLE lets a browser or other browsable
                // handler take the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Needed because the intent is started from the application context, not from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the URL, Android throws ActivityNotFoundException, which
                // the catch below logs.
                BulletinSdk.application.startActivity(intent);
            }
        } catch (Exception e) {
            ULog.e("jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }
    }
}
