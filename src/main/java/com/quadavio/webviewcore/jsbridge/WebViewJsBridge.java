package com.quadavio.webviewcore.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.quadavio.webviewcore.log.ULog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The object added to the page as window.__JSBridge__. The page calls
 * __JSBridge__.invoke(method, data, callback); the method registered under that name runs on the
 * main thread with the data and the callback name.
 */
public class WebViewJsBridge {

    public interface JsMethod {
        void call(JsMethodParam param);
    }

    private final ConcurrentHashMap<String, JsMethod> jsMethods = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @JavascriptInterface
    public void invoke(String method, String data, String callback) {
        ULog.d("js invoke: " + method + ", data: " + data + ", callback: " + callback);
        if (method == null) {
            return;
        }
        mainHandler.post(() -> {
            JsMethod jsMethod = jsMethods.get(method);
            if (jsMethod == null) {
                ULog.e("js method not registered: " + method);
                return;
            }
            jsMethod.call(new JsMethodParam(data, callback));
        });
    }

    public void registerJsMethod(String method, JsMethod jsMethod) {
        jsMethods.put(method, jsMethod);
    }

    public void destroy() {
        jsMethods.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
