/*
 * Shows the Alipay gateway page in a WebView for the order string in BridgeContext.input and
 * reports the outcome to BridgeActivity with an "alipage_pay" broadcast carrying "9000" or "6001".
 * It finishes after each report. Success is inferred when a URL that starts with the SDK's return
 * URL begins loading. The close button, the system back key and the return button (when there is
 * no page history) each report cancel. onDestroy tears down the WebView.
 */
package com.quadavio.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.utils.Res;

public class PagePayActivity extends BaseActivity {
    private WebView webView;

    private TextView titletext_webView;
    /**
     * The order string is appended directly after "?", so alipayOrderInfo must already be an
     * encoded query string.
     */
    private final static String aliPayURL = "https://openapi.alipay.com/gateway.do?";
    private final static String PagePayResultCode = "PagePayResult";
    /**
     * These values must match BridgeActivity's constants, because its receiver treats only "9000"
     * as success.
     */
    private static final String RESULT_STATUS_SUC = "9000";
    private static final String RESULT_STATUS_CANCEL = "6001";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(com.quadavio.sdk.utils.Res.layout.PAGEPAY_LAYOUT);
        webView = (WebView) findViewById(com.quadavio.sdk.utils.Res.id.VIEW_PAGEPAY);
        titletext_webView = (TextView) findViewById(com.quadavio.sdk.utils.Res.id.TITLE_PAGEPAY);
        final ImageButton btn_webViewReturn = (ImageButton) findViewById(com.quadavio.sdk.utils.Res.id.BTN_PAYPAGE_RETURN);
        final ImageButton btn_webViewClose = (ImageButton) findViewById(com.quadavio.sdk.utils.Res.id.BTN_PAYPAGE_CLOSE);
        // WebView timers are shared across the whole process, so they are resumed here in case
        // another WebView left them paused.
        webView.resumeTimers();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the pay server's own return page counts as paid.
                if (url.startsWith(HGSDK.getInstance().pagePayReturnUrl()))
                    _NotifyPayResult(RESULT_STATUS_SUC);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Updates the header with the title of each page once it has loaded.
                titletext_webView.setText(view.getTitle());
            }
        });
        btn_webViewClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _NotifyPayResult(RESULT_STATUS_CANCEL);
            }
        });
        btn_webViewReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history first; only when there is no history left
                // does this count as a cancel.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    _NotifyPayResult(RESULT_STATUS_CANCEL);
                }
            }

        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(aliPayURL + BridgeContext.getInstance().input.alipayOrderInfo);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and cancel is still broadcast so that
        // BridgeActivity is not left waiting.
        super.onBackPressed();
        _NotifyPayResult(RESULT_STATUS_CANCEL);
    }

    /**
     * setPackage keeps the broadcast inside this app. The activity finishes right after sending,
     * so each report closes the page.
     */
    private void _NotifyPayResult(String result) {
        Intent localIntent = new Intent();
        localIntent.setAction("alipage_pay");
        localIntent.putExtra("result", result);
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            localIntent.setPackage(packageName);
        }
        sendBroadcast(localIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down after the activity's own teardown.
        destoryWebView();
    }

    private void destoryWebView() {
        if (null != webView) {
            webView.clearHistory();
            webView.clearCache(true);
            // Loading a blank page stops the current content before the WebView is detached from
            // its parent and destroyed. The WebView must be removed from the view tree before
            // destroy is called.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.onPause();
            webView.destroy();
            webView = null;
        }
    }

}
