/*
 * Hosts a full-screen WebViewEngine in a dialog fragment. onCreate builds the engine and starts
 * loading the target URL, and onCreateView and onViewCreated set up the window and register the
 * ready, close and getResServerPort JS methods. Each page start injects the local server port and
 * the safe area into the page. When the page calls ready, the loading overlay slides away and the
 * WebView is attached. Load errors and timeouts record an ExitCode and dismiss the dialog, and
 * onDestroy reports the outcome through the event listener and a tracked exit event.
 */
package com.quadavio.webviewcore.webviewapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.BaseDialogFragment;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.Android15Utils;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewAppFragment extends BaseDialogFragment implements WebViewEngineEventListener {

  private WebViewEngine mWebView;
  private RelativeLayout bgLayout;
  private RelativeLayout animationLayout;
  private RelativeLayout animationBgLayout;
  private String targetUrl = "";
  private int loadingStyle;
  private WebViewAppEventListener eventListener;
  /**
   * Starts as MANUAL, so any dismissal not caused by onPageError or onPageTimeout is reported as a
   * normal close.
   */
  private WebViewAppExitDetail exitDetail = new WebViewAppExitDetail(ExitCode.MANUAL, 0, null);

  private void notifyLocalServerPort(int port) {
    try {
      JSONObject infoObj = new JSONObject();
      infoObj.put("port", port);

      // Builds a script that sets window.HgGameJsBridgeConfig, e.g. port 8080 gives
      // (function(){window.HgGameJsBridgeConfig={"port":8080}})().
      String js =
          "(function(){window.HgGameJsBridgeConfig=TARGET_INFO})()"
              .replace("TARGET_INFO", infoObj.toString());

      ULog.d("send notice info with js:" + js);
      mWebView.evaluateJSSafely(js, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void trackEvent(String eventName, HashMap<String, Object> dataMap) {
    if (mWebView != null) {
      mWebView.track(eventName, dataMap);
    }
  }

  public void close(JsMethodParam param) {
    dismissAllowingStateLoss();
  }

  public void getResServerPort(JsMethodParam param) {
    try {
      JSONObject jsonObj = new JSONObject();
      jsonObj.put("port", WebviewHttpServer.port);

      // Wrapped in single quotes so the callback receives a JS string literal, e.g.
      // '{"port":8080}', not an object.
      String json = "'" + jsonObj.toString() + "'";
      if (mWebView != null) {
        mWebView.notifyJsCallback(param.callback, json);
      }
    } catch (Exception e) {
      ULog.e("getResServerPort exception: " + ThrowableExt.stackTraceToString(e));
    }
  }

  public void loadingFinishWithBusiness(JsMethodParam param) {
    ULog.d("finish loading with business");
    // Runs on the main looper, so the view and animation changes happen on the UI thread whatever
    // thread called the JS method.
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                // If either overlay layout is missing, the animation is skipped and the page is
                // attached and reported at once.
                if (animationLayout == null || animationBgLayout == null) {
                  if (mWebView.getWebView().getParent() == null) {
                    bgLayout.addView(
                        mWebView.getWebView(),
                        new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                  }
                  if (mWebView != null) {
                    mWebView.notifyPageFinished();
                  }
                  if (eventListener != null) {
                    eventListener.onPageLoadFinished();
                  }
                  return;
                }
                animationLayout.clearAnimation();
                animationBgLayout.clearAnimation();
                // Each layout slides down by its own height, from translationY 0 to getHeight(),
                // over 230 ms, which moves it off its own bounds.
                ObjectAnimator contentAnimator =
                    ObjectAnimator.ofFloat(
                        animationLayout, "translationY", 0, animationLayout.getHeight());
                ObjectAnimator bgAnimator =
                    ObjectAnimator.ofFloat(
                        animationBgLayout, "translationY", 0, animationBgLayout.getHeight());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(contentAnimator, bgAnimator);
                animatorSet.setDuration(230);
                animatorSet.start();
                animatorSet.addListener(
                    new AnimatorListenerAdapter() {
                      @Override
                      public void onAnimationEnd(Animator animation) {
                        animationLayout.setVisibility(View.GONE);
                        animationBgLayout.setVisibility(View.GONE);
                        // The getParent check keeps the WebView from being added a second time if
                        // ready is called again.
                        if (mWebView.getWebView().getParent() == null) {
                          bgLayout.addView(
                              mWebView.getWebView(),
                              new RelativeLayout.LayoutParams(
                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                  RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                        if (mWebView != null) {
                          mWebView.notifyPageFinished();
                        }
                        if (eventListener != null) {
                          eventListener.onPageLoadFinished();
                        }
                      }
                    });
              }
            });
  }

  public void notifyJsCallback(String callbackId, String result) {
    if (mWebView != null) {
      mWebView.notifyJsCallback(callbackId, result);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onOpen fires before the engine exists, so the listener has to be set through
    // setEventListener before the fragment is created, as WebViewApp does in its constructor.
    if (eventListener != null) {
      eventListener.onOpen();
    }
    setStyle(STYLE_NORMAL, R.style.HGWebViewTheme);
    mWebView = new WebViewEngine(getActivity());
    mWebView.putExtraData("type", "app");
    mWebView.setFinishByCallback(false);
    mWebView.setEventListener(this);
    // The url argument is read only when no target is set yet. A missing loading_style key falls
    // back to the global config.
    if (TextUtils.isEmpty(targetUrl)) {
      targetUrl = getArguments().getString("url");
    }
    loadingStyle =
        getArguments()
            .getInt("loading_style", WebViewConfig.getWebViewAppConfig().loadingStyle);
    if (!TextUtils.isEmpty(targetUrl)) {
      mWebView.loadUrl(targetUrl);
      // Tells PreloadManager that this URL is now displayed, so any pending preload of it is
      // dropped.
      PreloadManager.notifyUrlDisplay(targetUrl);
    }
    HashMap<String, Object> dataMap = new HashMap<>();
    dataMap.put("url", targetUrl);
    // PreloadManager.isUrlPreloaded is true only if a preload of this URL has already finished;
    // notifyUrlDisplay does not clear it.
    dataMap.put("preloaded", PreloadManager.isUrlPreloaded(targetUrl));
    trackEvent("app_wv_start", dataMap);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    WebViewAppLayout webViewLayout = new WebViewAppLayout(getActivity(), loadingStyle);
    Window window = getDialog().getWindow();
    if (window != null) {
      // A dim amount of 0 keeps the activity behind the dialog from being darkened.
      window.setDimAmount(0);
      window.setFlags(
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      // The animation style is looked up by name in the host package at runtime; if it is not
      // found, getIdentifier returns 0.
      int animationId =
          getResources()
              .getIdentifier(
                  "HGWebViewDialogAnimation", "style", getActivity().getPackageName());
      window.setWindowAnimations(animationId);
      Android15Utils.setImmersiveDisplayCutoutMode(window);
      DisplayUtils.hideUi(window, false, false);
    }
    return webViewLayout;
  }

  @Override
  public void onDestroy() {
    ULog.d("onDestroy");
    if (mWebView != null) {
      mWebView.clean();
    }
    if (animationLayout != null) {
      animationLayout.clearAnimation();
    }
    if (eventListener != null) {
      // Only MANUAL, ERROR and TIMEOUT reach the listener; any other ExitCode is only tracked.
      switch (exitDetail.exitCode) {
        case MANUAL:
          eventListener.onClose();
          break;
        case ERROR:
        case TIMEOUT:
          eventListener.onPageLoadError(exitDetail);
          break;
      }
    }
    HashMap<String, Object> dataMap = new HashMap<>();
    dataMap.put("url", targetUrl);
    dataMap.put("preloaded", PreloadManager.isUrlPreloaded(targetUrl));
    // Logs the enum ordinal, so reordering ExitCode changes the codes recorded for past and future
    // events.
    dataMap.put("code", exitDetail.exitCode.ordinal());
    trackEvent("app_wv_exit", dataMap);
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The three layouts are looked up inside the WebViewAppLayout returned by onCreateView, and
    // loadingFinishWithBusiness relies on them later.
    bgLayout = view.findViewById(R.id.webview_app_layout);
    animationBgLayout = view.findViewById(R.id.webview_app_animation_bg);
    animationLayout = view.findViewById(R.id.webview_app_animation_content);

    // Pages reach these handlers by calling ready, close and getResServerPort; ready ends the
    // loading overlay.
    mWebView.registerJsMethod("ready", this::loadingFinishWithBusiness);
    mWebView.registerJsMethod("close", this::close);
    mWebView.registerJsMethod("getResServerPort", this::getResServerPort);

    if (eventListener != null) {
      eventListener.onViewCreated();
    }
  }

  public void refresh(String url) {
    // targetUrl is set even if mWebView is still null, and onCreate then keeps it instead of the
    // url argument.
    targetUrl = url;
    if (mWebView != null) {
      mWebView.getWebView().stopLoading();
      if (!TextUtils.isEmpty(targetUrl)) {
        mWebView.loadUrl(targetUrl);
        PreloadManager.notifyUrlDisplay(targetUrl);
      }
    }
  }

  public void registerJsMethod(String methodName, WebViewJsBridge.JsMethod method) {
    if (mWebView != null) {
      mWebView.registerJsMethod(methodName, method);
    }
  }

  public void setEventListener(WebViewAppEventListener eventListener) {
    this.eventListener = eventListener;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    ULog.i("webapp interrupt url jump");
    // Returning true blocks every navigation the page tries to start within this WebView.
    return true;
  }

  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    // Runs on every page start, so each newly loaded page gets the port config and safe area
    // again.
    notifyLocalServerPort(WebviewHttpServer.port);
    SafeArea safeArea = DisplayUtils.getSafeArea(getActivity(), false, false);
    if (safeArea != null) {
      // The safe area is converted to dp units with getActivity() before it is passed to the page.
      safeArea.toDpUnit(getActivity());
      mWebView.registerSafeArea(safeArea);
    }
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    // do nothing
  }

  @Override
  public void onPageError(WebView webView, int errorCode, String url) {
    exitDetail.exitCode = ExitCode.ERROR;
    exitDetail.errorCode = errorCode;
    exitDetail.errorDetail = "load error: " + errorCode;
    // Dismisses right away; the ERROR code set above makes onDestroy report onPageLoadError
    // instead of onClose.
    dismissAllowingStateLoss();
  }

  @Override
  public void onPageTimeout(WebView webView, String url) {
    exitDetail.exitCode = ExitCode.TIMEOUT;
    exitDetail.errorCode = WebViewClient.ERROR_TIMEOUT;
    exitDetail.errorDetail = "load timeout";
    dismissAllowingStateLoss();
  }

  @Override
  public void onReceivedTitle(WebView webView, String title) {
    // do nothing
  }

  @Override
  public boolean onCreateWindow(
      WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    return false;
  }

  public void showWebToast(String title, String message) {
    if (mWebView != null) {
      mWebView.showWebToast(title, message);
    }
  }
}
