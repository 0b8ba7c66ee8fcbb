/*
 * Callbacks the engine forwards from its WebView clients and its timeout handler; the two boolean
 * methods decide whether a new window opens and whether a navigation is taken over instead of
 * loaded.
 */
package com.quadavio.webviewcore.engine;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

public interface WebViewEngineEventListener {
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageError(WebView view, int errorCode, String url);
    void onPageFinished(WebView view, String url);
    void onPageTimeout(WebView view, String url);
    void onReceivedTitle(WebView view, String title);
}
