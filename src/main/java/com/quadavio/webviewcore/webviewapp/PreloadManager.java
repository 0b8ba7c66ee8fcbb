/*
 * Preloads URLs one at a time in a single hidden, process-wide WebViewEngine so that a later
 * display of the same page can be counted as preloaded. preload queues a URL and its callback on
 * the UI thread and starts the engine if it is idle. Each finish, error or timeout callback
 * reports to that URL's callback and then calls wakeUpPreload, which loads the next queued URL.
 * When the queue is empty, it cleans up and drops the engine. All state is static and shared, and
 * notifyUrlDisplay lets a screen that is about to show a URL cancel its pending preload.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PreloadManager {

  /**
   * Created lazily by wakeUpPreload and set back to null once the queue drains, so a later preload
   * builds a new engine.
   */
  private static WebViewEngine webView;
  private static ConcurrentLinkedQueue<String> preloadQueue = new ConcurrentLinkedQueue<>();
  private static HashMap<String, IPreloadCallback> preloadListenerMap = new HashMap<>();
  /**
   * Filled only by onPageFinished; failed or timed-out loads never appear here. A URL preloaded
   * twice is added twice, which does not change what contains returns.
   */
  public static ArrayList<String> preloadedList = new ArrayList<>();

  /**
   * True from the moment a URL is polled until the queue is found empty; preload uses it to avoid
   * starting a second load while one is running.
   */
  private static boolean isLoading = false;
  private static String currPreloadUrl = "";

  private static WebViewEngineEventListener webViewListener =
      new WebViewEngineEventListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
          return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
          ULog.d("preload onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
          ULog.d("preload onPageFinished: " + url);
          // Records currPreloadUrl rather than the url argument, so redirects still mark the
          // requested URL as preloaded.
          preloadedList.add(currPreloadUrl);
          IPreloadCallback listener = preloadListenerMap.get(currPreloadUrl);
          if (listener != null) {
            listener.onPreloadFinished(currPreloadUrl);
            // Removing the entry keeps a later preload of the same URL from reaching a callback
            // that has already run.
            preloadListenerMap.remove(currPreloadUrl);
          }
          HashMap<String, Object> dataMap = new HashMap<>();
          dataMap.put("url", currPreloadUrl);
          EventLogManager.track("preload_wv_done", dataMap);
          // Chains to the next queued URL; for example, with A loading and B queued, finishing A
          // loads B, and finishing B finds the queue empty and releases the engine.
          wakeUpPreload(null);
        }

        @Override
        public void onPageError(WebView webView, int errorCode, String url) {
          ULog.d("preload onPageError: " + url + ", errorCode: " + errorCode);
          // Errors and timeouts notify the callback and advance the queue but, unlike a finish,
          // add nothing to preloadedList and track no event.
          IPreloadCallback listener = preloadListenerMap.get(currPreloadUrl);
          if (listener != null) {
            listener.onPreloadFailed(currPreloadUrl, errorCode);
            preloadListenerMap.remove(currPreloadUrl);
          }
          wakeUpPreload(null);
        }

        @Override
        public void onPageTimeout(WebView webView, String url) {
          ULog.d("preload onPageTimeout: " + url);
          IPreloadCallback listener = preloadListenerMap.get(currPreloadUrl);
          if (listener != null) {
            listener.onPreloadFailed(currPreloadUrl, WebViewClient.ERROR_TIMEOUT);
            preloadListenerMap.remove(currPreloadUrl);
          }
          wakeUpPreload(null);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
          ULog.d("preload onReceivedTitle: " + title);
        }

        @Override
        public boolean onCreateWindow(
            WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
          return false;
        }
      };

  public static boolean isUrlPreloaded(String url) {
    return preloadedList.contains(url);
  }

  /**
   * Drops a URL that is about to be displayed from the queue and the callback map. If that URL is
   * already loading, the load continues and still reaches preloadedList, but its callback is no
   * longer called.
   */
  public static void notifyUrlDisplay(String url) {
    preloadQueue.remove(url);
    preloadListenerMap.remove(url);
  }

  public static void preload(Context context, String url, IPreloadCallback listener) {
    ThreadUtils.postOnUi(
        () -> {
          // Duplicates are checked only against URLs still waiting; a URL that is loading or
          // already preloaded is queued again.
          if (preloadQueue.contains(url)) {
            ULog.i(url + " has exist in preload queue");
            return;
          }
          if (TextUtils.isEmpty(url)) {
            ULog.i("preload url is empty");
            return;
          }
          preloadQueue.offer(url);
          preloadListenerMap.put(url, listener);
          if (!isLoading) {
            // The context is only used when no engine exists yet; later calls from the listener
            // pass null.
            wakeUpPreload(context);
          }
        });
  }

  private static void wakeUpPreload(Context context) {
    if (webView == null) {
      webView = new WebViewEngine(context, false);
      webView.putExtraData("type", "preload");
      webView.setEventListener(webViewListener);
    }
    if (!preloadQueue.isEmpty()) {
      isLoading = true;
      currPreloadUrl = preloadQueue.poll();
      IPreloadCallback listener = preloadListenerMap.get(currPreloadUrl);
      if (listener != null) {
        listener.onPreloadStarted(currPreloadUrl);
      }
      // Called with an empty queue, the else branch calls clean on whichever engine this method
      // just ensured exists and then drops it.
      webView.loadUrl(currPreloadUrl);
      HashMap<String, Object> dataMap = new HashMap<>();
      dataMap.put("url", currPreloadUrl);
      EventLogManager.track("preload_wv_start", dataMap);
    } else {
      ULog.d("preload all finish");
      webView.clean();
      webView = null;
      isLoading = false;
    }
  }
}
