/*
 * Wraps one WebView, built on first use, that loads H5 pages, times them and reports load,
 * navigation, error and performance events. loadUrl and reload reset shared flags, start the
 * WebView and schedule a Timer task. Unless a finish callback, an error or notifyPageFinished
 * cancels that task first, it posts a timeout message to a main-thread Handler. The WebViewClient
 * callbacks read and update the same flags (currUrl, isLoading, isLoadError, isIgnoreFinish) to
 * decide which finishes count, and forward events to an optional listener. Scripts run through
 * evaluateJSSafely, and clean() must be the last call.
 */
package com.quadavio.webviewcore.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.PackageUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WebViewEngine implements LifecycleObserver {
    private Context mContext;
    private WebView mWebView;
    /**
     * Key/value pairs that track merges into every event's params; a key here replaces the same
     * key supplied by the caller.
     */
    private HashMap<String,Object> extraMap = new HashMap<>();
    /**
     * URL last passed to loadUrl; reload reuses it for its timeout, and subresource errors report
     * it as the page.
     */
    private String originUrl;
    /**
     * URL of the last page whose finish was counted; resetFlag, goBack and goForward set it to ""
     * so the next onPageFinished is treated as a new page.
     */
    private String currUrl;
    /**
     * Progress seen at the previous onPageFinished, used to catch a page that first finishes below
     * 100 and later reaches 100.
     */
    private int currProgress;
    private boolean isLoading = false;
    /**
     * Set when a running load is stopped for a new one, so that the next onPageFinished is
     * swallowed and the flag cleared.
     */
    private boolean isIgnoreFinish = false;

    /**
     * Background thread that runs the timeout tasks; clean() cancels it, after which it cannot
     * schedule again, so loadUrl and reload must not follow clean().
     */
    private Timer mWaitingTimer = new Timer();
    private WebViewJsBridge jsBridge = new WebViewJsBridge();


    private boolean needRecordPerformance = false;
    private WebViewEngineEventListener eventListener;

    private TimerTask mCurrentTimerTask;

    /**
     * Runs on the main thread because the Timer thread must not touch the WebView; msg.obj carries
     * the URL the timeout was scheduled for. Setting isLoadError stops later onPageFinished calls
     * from reporting this load.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            String url = (String)msg.obj;
            ULog.i("load url timeout: " + url);
            mWebView.stopLoading();
            isLoadError = true;
            if (eventListener != null) {
                eventListener.onPageTimeout(mWebView, url);
            }

            trackPageError(url,WebViewClient.ERROR_TIMEOUT);
        }
    };

    /**
     * Set in resetFlag; onPageFinished subtracts it from the current time to report "dur" in
     * milliseconds.
     */
    private Long startLoadTime = 0L;

    /**
     * Set by timeouts and main-frame errors; while it is true onPageFinished reports nothing.
     * resetFlag, goBack and goForward clear it.
     */
    private boolean isLoadError = false;

    /**
     * When false, onPageFinished leaves the timeout armed and only notifyPageFinished or an error
     * stops it, so the page itself must signal when it is ready.
     */
    private boolean finishByCallback = true;

    private boolean isJavaScriptEnable = true;

    /**
     * Read only in initWebView, so setJsBridgeEnable has effect only before the first getWebView
     * call.
     */
    private boolean isJsBridgeEnable = true;

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Without a listener false is returned, so no new window is opened.
            if (eventListener != null) {
                return eventListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ULog.d("onReceivedTitle: " + title);
            if (eventListener != null) {
                eventListener.onReceivedTitle(view, title);
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // One finish is skipped after loadUrl or reload stopped a running load; isLoading is
            // left as set by the new load.
            if(isIgnoreFinish) {
                ULog.d("ignore onPageFinished url: "+url);
                isIgnoreFinish = false;
                return;
            }
            isLoading = false;
            if(isLoadError) {
                return;
            }
            ULog.d("onPageFinished url: "+url+", progress: "+view.getProgress());

            if((!url.equals(currUrl)&&view.getProgress() == 100)
                    ||(url.equals(currUrl)&&currProgress!=100&&view.getProgress()==100)) {
                recordH5PerformanceData(url);
            }

            // Only the first finish of each distinct URL is reported; repeated finishes for the
            // same URL only update currProgress.
            if(!url.equals(currUrl)) {
                Long dur = System.currentTimeMillis()-startLoadTime;
                currUrl = url;
                if(finishByCallback&&null!=mCurrentTimerTask) {
                    mCurrentTimerTask.cancel();
                    mCurrentTimerTask = null;
                }

                if(null != eventListener) {
                    eventListener.onPageFinished(view,url);
                }

                HashMap<String,Object> params = new HashMap<>();
                params.put("url",url);
                // Example: startLoadTime 1000 and a finish at 3500 give dur 2500.
                params.put("dur",dur);
                track("wv_page_finish",params);
            }
            currProgress = view.getProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ULog.d("onPageStarted url: "+url);

            // Starts are only tracked and forwarded; no flag changes here, so they never affect
            // finish or timeout handling.
            HashMap<String,Object> params = new HashMap<>();
            params.put("url",url);
            track("wv_page_start",params);

            if(null != eventListener) {
                eventListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String errorUrl = request.getUrl().toString();
            int errorCode = error.getErrorCode();
            ULog.d("onPageError code: "+errorCode+" url: "+errorUrl);

            HashMap<String,Object> params = new HashMap<>();
            // A main-frame failure ends the load: the timeout is cancelled and isLoadError blocks
            // finish reporting. Subresource failures are only tracked, with originUrl as the page
            // and the failing resource as res_url.
            if(request.isForMainFrame()) {
                isLoadError = true;
                if(null != mCurrentTimerTask) {
                    mCurrentTimerTask.cancel();
                    mCurrentTimerTask = null;
                }
                if(null != eventListener) {
                    eventListener.onPageError(view,errorCode,errorUrl);
                }
                trackPageError(errorUrl,errorCode);
            } else {
                params.put("url",originUrl);
                params.put("res_url",errorUrl);
                params.put("sys_err_code",errorCode);
                track("wv_page_res_err",params);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Only main-frame HTTP errors count here. The status code, e.g. 404, is passed on as
            // the error code.
            if(!request.isForMainFrame()) {
                return;
            }

            ULog.d("onPageHttpError code: "+errorResponse.getStatusCode()+" url: "+request.getUrl());

            isLoadError = true;
            if(null != mCurrentTimerTask) {
                mCurrentTimerTask.cancel();
                mCurrentTimerTask = null;
            }
            if(null != eventListener) {
                eventListener.onPageError(view,errorResponse.getStatusCode(),request.getUrl().toString());
            }

            trackPageError(request.getUrl().toString(),errorResponse.getStatusCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            ULog.d("onReceivedSslError code: "+error.getPrimaryError());
            // Handled like a main-frame failure and always reported as ERROR_FAILED_SSL_HANDSHAKE,
            // whatever error.getPrimaryError() returns.
            isLoadError = true;
            if(null != mCurrentTimerTask) {
                mCurrentTimerTask.cancel();
                mCurrentTimerTask = null;
            }
            if(null != eventListener) {
                eventListener.onPageError(view, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE,error.getUrl());
            }
            trackPageError(error.getUrl(),WebViewClient.ERROR_FAILED_SSL_HANDSHAKE);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Subresource requests whose path ends in /favicon.ico get an empty image/png
            // response, so the WebView does not fetch them; returning null lets every other
            // request load normally.
            if(!request.isForMainFrame() && null != request.getUrl().getPath() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png",null, null);
                } catch (Exception e) {
                    ULog.e("intercept icon request exception: "+ThrowableExt.stackTraceToString(e));
                    return null;
                }
            }

            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String interruptUrl = request.getUrl().toString();
            ULog.d("interrupt url loading: "+interruptUrl);

            // Every navigation is tracked with the page being left (currUrl) and the target.
            HashMap<String,Object> params = new HashMap<>();
            params.put("url",currUrl);
            params.put("nav_url",interruptUrl);
            track("wv_page_nav",params);

            // mailto, tel and sms links are handed to the system as intents. Returning true stops
            // the WebView from loading them; returning false after a failed startActivity lets the
            // WebView try the URL itself.
            if (interruptUrl.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(interruptUrl));
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ULog.e("jump mailto exception: "+ThrowableExt.stackTraceToString(e));
                    return false;
                }
            }

            if (interruptUrl.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(interruptUrl));
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ULog.e("jump tel exception: "+ThrowableExt.stackTraceToString(e));
                    return false;
                }
            }

            if(interruptUrl.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(interruptUrl));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ULog.e("jump sms exception: "+ThrowableExt.stackTraceToString(e));
                    return false;
                }
            }
            
            // Other URLs are left to the listener; without one, false lets the WebView load them
            // in place.
            if(null != eventListener) {
                return eventListener.shouldOverrideUrlLoading(view, interruptUrl);
            }

            return false;
        }
    };

    /**
     * The WebView is not built here; getWebView builds it on first use.
     */
    public WebViewEngine(Context context) {
        mContext = context;
    }

    public WebViewEngine(Context context,boolean isJavaScriptEnable) {
        this(context);
        this.isJavaScriptEnable = isJavaScriptEnable;
    }

    /**
     * Called only from getWebView while mWebView is null.
     */
    private void initWebView() {
        mWebView = new WebView(mContext);

        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);

        WebSettings settings = mWebView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        // Fixed at 100 so page text does not follow the system font scale.
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(isJavaScriptEnable);
        settings.setMinimumFontSize(1);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Compatibility mode lets an HTTPS page load some HTTP content.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDisplayZoomControls(false);

        // File access stays on for file URLs themselves, but scripts in file pages may not read
        // other file URLs or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Appends an engine tag plus the app's package name and version name, joined by "/", to
        // the default user agent.
        settings.setUserAgentString(settings.getUserAgentString()+" HGWebAndroid/2.1.3 "
                + mContext.getApplicationContext().getPackageName() + "/" + PackageUtils.getVersionName(mContext));

        if(isJsBridgeEnable) {
            // Exposes the bridge to page scripts as window.__JSBridge__.
            mWebView.addJavascriptInterface(jsBridge, "__JSBridge__");
        }
        // Registered whether or not the bridge is exposed; page "event" calls go to jsTrack.
        registerJsMethod("event", this::jsTrack);

        // Makes onAppBackground and onAppForeground run on process stop and start; clean removes
        // the observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
    
    /**
     * 记录性能
     */
    private void recordH5PerformanceData(final String url) {
        // Consumes the flag set by loadUrl, so each load reports performance at most once.
        if(needRecordPerformance) {
            needRecordPerformance = false;
        } else {
            return;
        }

        // Yields Navigation Timing differences in milliseconds, e.g. dns = domainLookupEnd -
        // domainLookupStart and total = loadEventEnd - navigationStart.
        String getPerfData = 
                "(function() { var timing = window.performance.timing; return {   dns: timing.domainLookupEnd - timing.domainLookupStart,   tcp: timing.connectEnd - timing.connectStart,   request: timing.responseStart - timing.requestStart,   response: timing.responseEnd - timing.responseStart,   dom_ready: timing.domComplete - timing.navigationStart,   total: timing.loadEventEnd - timing.navigationStart }; })();";
        evaluateJSSafely(getPerfData, value -> {
            try {
                ULog.d("performance callback: " + value);
                HashMap<String, Object> params = new HashMap<>();

                // evaluateJavascript returns the result as a JSON string, and "null" when the
                // script yields null; optInt turns missing fields into 0.
                if (value != null && !"null".equals(value)) {
                    JSONObject obj = new JSONObject(value);
                    params.put("dns", obj.optInt("dns"));
                    params.put("tcp", obj.optInt("tcp"));
                    params.put("request", obj.optInt("request"));
                    params.put("response", obj.optInt("response"));
                    params.put("dom_ready", obj.optInt("dom_ready"));
                    params.put("total", obj.optInt("total"));
                    params.put("url", url);
                    track("wv_page_perf", params);
                }
            } catch (Exception e) {
                ULog.e("parse performance data exception: " + ThrowableExt.stackTraceToString(e));
            }
        });
    }

    /**
     * Called before each loadUrl and reload so the new load restarts timing, clears errors, and
     * its first finish counts as a new page.
     */
    private void resetFlag() {
        startLoadTime = System.currentTimeMillis();
        isLoadError = false;
        currUrl = "";
        isLoading = true;
    }

    /**
     * Replaces any pending timeout. The Timer thread only posts a message, so the WebView work
     * happens in the handler on the main thread. The delay is
     * WebViewConfig.getCoreConfig().timeout in milliseconds.
     */
    private void resetLoadTimeoutTask(final String url) {
        if(null!=mCurrentTimerTask) {
            mCurrentTimerTask.cancel();
        }
        mCurrentTimerTask = new TimerTask(){
            @Override
            public void run() {
                mTimeoutHandler.obtainMessage(1,url).sendToTarget();
            }
        };
        mWaitingTimer.schedule(mCurrentTimerTask, WebViewConfig.getCoreConfig().timeout);
    }

    private void trackPageError(String url, int errCode) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("url",url);
        params.put("sys_err_code",errCode);
        track("wv_page_err",params);
    }

    /**
     * Detaches the view from its parent before destroying it, then drops the listener, stops the
     * bridge, cancels the Timer and removes queued timeout messages, which would otherwise call
     * stopLoading on the nulled mWebView.
     */
    public void clean() {
        if(mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if(parent != null) {
                parent.removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearCache(false);
            mWebView.removeAllViews();
            mWebView.freeMemory();
            mWebView.destroy();
            mWebView = null;
        }

        eventListener = null;
        
        jsBridge.destroy();
        mWaitingTimer.cancel();
        mTimeoutHandler.removeCallbacksAndMessages(null);

        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    public void evaluateJSSafely(String script, ValueCallback<String> callback) {
        // Posted to the main looper so callers on any thread, such as the JS bridge or the
        // performance callback, can use it; callback may be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Dropped once clean() has run, so no new WebView is built after teardown.
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, callback);
                }
            }
        });
    }

    public String getCurrUrl() {
        return currUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public WebView getWebView() {
        // Builds and configures the WebView on first call, so setJsBridgeEnable and the JavaScript
        // flag must be set before it.
        if(null==mWebView) {
            initWebView();
        }

        return mWebView;
    }

    public WebHistoryItem goBack() {
        // Returns the history entry one before the current index, or null when there is no view or
        // nothing to go back to. Clearing currUrl makes the returned page's finish report as new.
        if(null != mWebView && mWebView.canGoBack()) {
            WebBackForwardList histories = mWebView.copyBackForwardList();
            if (histories.getSize() != 0) {
                WebHistoryItem item = histories.getItemAtIndex(histories.getCurrentIndex() - 1);
                ULog.d("forward to: "+item.getUrl());
                // An earlier load error must not hide the page gone back to.
                isLoadError = false;
                currUrl = "";
                mWebView.goBack();
                return item;
            }
        }

        return null;
    }

    public String goForward() {
        String url="";
        // Returns "" when the view cannot go forward or the next entry is missing; the flags are
        // reset whenever canGoForward is true, even if no item was found.
        if(null != mWebView && mWebView.canGoForward()) {
            WebBackForwardList histories = mWebView.copyBackForwardList();
            if (histories.getSize() != 0) {
                WebHistoryItem item = histories.getItemAtIndex(histories.getCurrentIndex() + 1);
                if(null != item) {
                    url = item.getUrl();
                    ULog.d("forward to: "+item.getUrl());
                }
            }
            
            isLoadError = false;
            currUrl = "";
            mWebView.goForward();
        }

        return url;
    }

    /**
     * 将H5信息，透传到App中统一上报
     * "eventName": String //事件ID
     * "property": Map<String, Any> //参数字典
     */
    public void jsTrack(JsMethodParam param) {
        try {
            // Expects JSON such as {"eventName":"click","property":{"id":3}}, forwarded as event
            // "click" with map {id=3}. A missing eventName or property throws and is only logged.
            // This path bypasses track, so extraMap is not merged.
            JSONObject data = new JSONObject(param.data);
            String eventName = data.getString("eventName");
            JSONObject property = data.getJSONObject("property");
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> iter = property.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                map.put(key, property.opt(key));
            }

            EventLogManager.jsTrack(eventName, map);
        } catch (Exception err) {
            ULog.e("jsTrack exception: "+ThrowableExt.stackTraceToString(err));
        }
    }

    public void loadUrl(String url) {
        ULog.d("loadUrl: "+url);
        // A running load is stopped first, and its pending onPageFinished is marked to be skipped.
        if(isLoading) {
            getWebView().stopLoading();
            isIgnoreFinish = true;
        }

        originUrl = url;
        resetFlag();
        getWebView().loadUrl(url);

        // Set only here, so only loads started by loadUrl record performance.
        needRecordPerformance = true;
        resetLoadTimeoutTask(url);

        HashMap<String,Object> params = new HashMap<>();
        params.put("url",url);
        track("wv_load_url",params);
    }

    public void notifyJsCallback(String callbackFunction,String data) {
        if (TextUtils.isEmpty(callbackFunction)) { return ; }

        // data goes in verbatim as the argument, so it must be a JS expression; e.g. callback "cb"
        // and data {"ok":1} give javascript:cb({"ok":1}).
        final String jsCallback = "javascript:" + callbackFunction + "(" + data + ")";
        ULog.d("notifyJsCallback():jsCallback="+jsCallback);
        evaluateJSSafely(jsCallback,null);
    }

    /**
     * 页面渲染完成，停止超时等待
     */
    public void notifyPageFinished() {
        // For use with setFinishByCallback(false): the page signals readiness here and the timeout
        // is dropped. It neither changes isLoading nor reports a finish.
        if(null!=mCurrentTimerTask) {
            mCurrentTimerTask.cancel();
            mCurrentTimerTask = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        ULog.d("onAppBackground");
        // Calls a hook the page is expected to define under window.WVSDK.API.
        evaluateJSSafely("window.WVSDK.API['appDidEnterBackground']()", null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        ULog.d("onAppForeground");
        evaluateJSSafely("window.WVSDK.API['appWillEnterForeground']()", null);
    }

    public void putExtraData(String key, Object data) {
        // A later put with the same key replaces the earlier value; entries are added to every
        // event sent through track.
        extraMap.put(key, data);
    }

    /**
     * 注册到WebView引擎中
     */
    public void registerJsMethod(String method, WebViewJsBridge.JsMethod jsMethod) {
        // Must run before pages invoke the method; the name-to-handler mapping is kept in
        // jsBridge.
        jsBridge.registerJsMethod(method, jsMethod);
    }

    public void registerSafeArea(SafeArea safeArea) {
        if (safeArea != null) {
            ULog.d("registerSafeArea " + safeArea);
            // Creates window.WVSDK and its ENV object when absent, then assigns safeArea's string
            // form, so that string must be a valid JS value.
            String registerSafeAreaScript = "if (!window.WVSDK) { window.WVSDK = {} }; if(!window.WVSDK.ENV) { window.WVSDK.ENV = {}}; window.WVSDK.ENV.safearea=" + safeArea;
            evaluateJSSafely(registerSafeAreaScript,null);
        }
    }

    /**
     * Keeps originUrl, so the timeout uses the URL from the last loadUrl even after in-page
     * navigation. needRecordPerformance is not set again, so a reload records performance only if
     * the earlier load never did.
     */
    public void reload() {
        ULog.d("reload");
        if(isLoading) {
            getWebView().stopLoading();
            isIgnoreFinish = true;
        }

        resetFlag();
        getWebView().reload();

        resetLoadTimeoutTask(originUrl);
    }

    public void setEventListener(WebViewEngineEventListener listener) {
        eventListener = listener;
    }

    public void setFinishByCallback(boolean finishByCallback) {
        // Read when each counted finish arrives, so it should be set before the load it should
        // govern.
        this.finishByCallback = finishByCallback;
    }

    public void setJsBridgeEnable(boolean jsBridgeEnable) {
        isJsBridgeEnable = jsBridgeEnable;
    }

    public void showWebToast(String toastStatus, String data) {
        ULog.d("showWebToast: "+data);
        // JSONObject.quote escapes both values into JS string literals, so quotes or newlines in
        // the message cannot break the script.
        String safeToast = "window.WVSDK.API['toast']({" + "type:" + JSONObject.quote(toastStatus) + ",message:" + JSONObject.quote(data) + "})";
        evaluateJSSafely(safeToast,null);
    }

    public void track(String eventName, HashMap<String,Object> params) {
        // Adds the extraMap entries to the caller's own params map, and they win on duplicate
        // keys.
        if(!extraMap.isEmpty()) {
            params.putAll(extraMap);
        }

        EventLogManager.track(eventName, params);
    }
}
