/*
 * Gives callers a handle on one WebViewAppFragment: the constructor packs the URL and optional
 * loading style into the fragment's arguments and wires the caller's listener. After that, every
 * method forwards to the fragment while it exists. The fragment's onDestroy clears the reference,
 * so calls made after the dialog is gone do nothing. The first successful show in the process also
 * starts the local WebviewHttpServer.
 */
package com.quadavio.webviewcore.webviewapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewLifeCycleListener;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ReflectUtils;

public class WebViewApp {

  private String targetUrl;
  private WebViewAppFragment fragment;
  private WebViewAppEventListener eventListener;
  /**
   * Static, so the server start in show happens at most once per process, across all instances.
   */
  private static boolean isFirstStart = true;

  public WebViewApp(
      String url, WebViewConfig.WebViewAppConfig config, WebViewAppEventListener listener) {
    targetUrl = url;
    eventListener = listener;
    fragment = new WebViewAppFragment();
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    // Without a config no loading_style key is written, and the fragment then falls back to the
    // global WebViewConfig value.
    if (config != null) {
      bundle.putInt("loading_style", config.loadingStyle);
    }
    fragment.setArguments(bundle);
    fragment.setEventListener(listener);
    fragment.setLifeCycleListener(
        new WebViewLifeCycleListener() {
          @Override
          public void onDestroy() {
            // Once this runs, every method here skips the fragment and show cannot reopen it;
            // showing again needs a new WebViewApp.
            fragment = null;
          }
        });
  }

  public void close() {
    if (fragment != null) {
      fragment.dismissAllowingStateLoss();
    }
  }

  public void notifyJsCallback(String callbackId, String result) {
    if (fragment != null) {
      fragment.notifyJsCallback(callbackId, result);
    }
  }

  public void refresh(String url) {
    // An empty URL is ignored and keeps the previous target, whereas the fragment's own refresh
    // would overwrite it.
    if (fragment != null && !TextUtils.isEmpty(url)) {
      targetUrl = url;
      fragment.refresh(targetUrl);
    }
  }

  public void registerJsMethod(String methodName, WebViewJsBridge.JsMethod method) {
    if (fragment != null) {
      fragment.registerJsMethod(methodName, method);
    }
  }

  public void show() {
    // Uses the activity returned by ReflectUtils.reflectUnityCurrActivity; if that is null, the
    // overload below reports onOpenFailed.
    Activity unityCurrActivity = ReflectUtils.reflectUnityCurrActivity();
    show(unityCurrActivity);
  }

  public void show(Activity activity) {
    // Bails out before the server start, so a failed open leaves isFirstStart set for the next
    // attempt.
    if (activity == null) {
      ULog.e("show():context is null!");
      if (eventListener != null) {
        eventListener.onOpenFailed();
      }
      return;
    }
    if (isFirstStart) {
      ULog.i("start local http server");
      isFirstStart = false;
      WebviewHttpServer.getInstance().startServer();
    }
    if (fragment != null) {
      fragment.show(activity.getFragmentManager(), "WebViewApp");
    }
  }

  public void showWebToast(String title, String message) {
    if (fragment != null) {
      fragment.showWebToast(title, message);
    }
  }
}
