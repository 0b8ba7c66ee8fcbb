/*
 * Tests WebViewApp, which shows its page in a WebViewAppFragment tagged "WebViewApp" on the given
 * activity. The fragment reports open, view creation, load finish, load error and close to a
 * WebViewAppEventListener. A loading animation covers the page until the page calls the bridge
 * method "ready". The bridge also serves "getResServerPort" and "close", plus methods the app
 * registers after showing. A page HTTP error or a timeout ends the app with an ExitCode and an
 * app_wv_exit event carrying its code. The local WebviewHttpServer serves asset files over GET on
 * 127.0.0.1.
 */
package com.quadavio.webviewcore;

import static com.quadavio.webviewcore.WebViewSdkFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.webviewapp.WebViewApp;
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener;
import com.quadavio.webviewcore.webviewapp.WebViewAppFragment;
import com.quadavio.webviewcore.webviewapp.WebviewHttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewAppTest {

    private static final String URL = "https://bulletin.example/app/index.html";

    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by onPageLoadError, so the error tests can read the exit code, error code and detail
     * that were reported.
     */
    private WebViewAppExitDetail exitDetail;

    private final WebViewAppEventListener listener = new WebViewAppEventListener() {
        public void onViewCreated() { calls.add("viewCreated"); }
        public void onOpen() { calls.add("open"); }
        public void onOpenFailed() { calls.add("openFailed"); }
        public void onClose() { calls.add("close"); }
        public void onPageLoadFinished() { calls.add("loaded"); }
        public void onPageLoadError(WebViewAppExitDetail detail) { calls.add("error"); exitDetail = detail; }
        public void onSchemeJump(String schemeUrl) { calls.add("scheme"); }
    };

    @Before
    public void setUp() throws Exception {
        activity = initSdk();
    }

    /**
     * The fragment is added by a transaction that runs on the main looper, so show() idles before
     * looking it up; the engine comes from the fragment's private mWebView field.
     */
    private WebView show(WebViewApp app) throws Exception {
        app.show(activity);
        idle();
        WebViewAppFragment fragment = (WebViewAppFragment) activity.getFragmentManager().findFragmentByTag("WebViewApp");
        WebViewEngine engine = field(fragment, WebViewAppFragment.class, "mWebView");
        return engine.getWebView();
    }

    @Test
    public void showsPageWithLoadingStyleAndBridgeUntilClosed() throws Exception {
        WebViewApp app = new WebViewApp(URL, null, listener);
        WebView webView = show(app);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // onOpen fires before onViewCreated.
        assertEquals(List.of("open", "viewCreated"), calls);
        // webviewconfig.json gives the rotate loading style: its layers cover the page until "ready".
        View loading = activity.getFragmentManager().findFragmentByTag("WebViewApp").getView()
                .findViewById(R.id.webview_app_animation_content);
        assertNotNull(loading.getAnimation());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
                .contains("window.HgGameJsBridgeConfig={\"port\":" + WebviewHttpServer.port + "}"));

        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(webView).getJavascriptInterface("__JSBridge__");
        bridge.invoke("getResServerPort", "{}", "onPort");
        idle();
        // The reply is a JSON string passed to the named callback inside single quotes.
        assertEquals("javascript:onPort('{\"port\":" + WebviewHttpServer.port + "}')",
                shadowOf(webView).getLastEvaluatedJavascript());

        // A method registered on the app after it is shown is still reached through the same
        // bridge.
        app.registerJsMethod("syncInfo", p -> calls.add("syncInfo " + p.data + " " + p.callback));
        bridge.invoke("syncInfo", "{\"list\":[]}", "onSync");
        idle();
        assertEquals("syncInfo {\"list\":[]} onSync", calls.get(calls.size() - 1));

        bridge.invoke("ready", "{}", "");
        // Hiding the loading layer is not immediate, so the looper is advanced 500 ms instead of
        // just idled; afterwards the layer is GONE, the WebView is still attached and
        // onPageLoadFinished has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, loading.getVisibility());
        assertNotNull(webView.getParent());
        assertTrue(calls.contains("loaded"));

        bridge.invoke("close", "{}", "");
        idle();
        assertEquals("close", calls.get(calls.size() - 1));
        assertTrue(events().toString().contains("app_wv_exit {"));
        assertTrue(events().toString().matches(".*app_wv_exit \\{[^}]*\"code\":0.*"));
        // A close from the page reports onClose last, logs app_wv_exit with code 0 and removes the
        // fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("WebViewApp"));
    }

    @Test
    public void pageErrorAndTimeoutExitWithTheirCodes() throws Exception {
        WebView webView = show(new WebViewApp(URL, null, listener));
        httpError(webView, URL, 500);
        idle();
        assertEquals(ExitCode.ERROR, exitDetail.exitCode);
        // An HTTP 500 on the main frame ends the app with ExitCode.ERROR, keeps 500 as the error
        // code, and logs app_wv_exit with code 1.
        assertEquals(500, exitDetail.errorCode);
        assertEquals("load error: 500", exitDetail.errorDetail);
        assertTrue(events().toString().matches(".*app_wv_exit \\{[^}]*\"code\":1.*"));

        exitDetail = null;
        // With a 50 ms timeout and no page events, the timer ends the second app with
        // ExitCode.TIMEOUT and error code -8; idleUntil waits for the timer thread's post.
        WebViewConfig.getCoreConfig().timeout = 50;
        new WebViewApp(URL, null, listener).show(activity);
        idleUntil(() -> exitDetail != null);
        assertEquals(ExitCode.TIMEOUT, exitDetail.exitCode);
        assertEquals(-8, exitDetail.errorCode);
        // Each show produced open, viewCreated and error, and neither error was followed by
        // onClose.
        assertEquals(List.of("open", "viewCreated", "error", "open", "viewCreated", "error"), calls);
    }

    @Test
    public void noActivityReportsOpenFailed() {
        new WebViewApp(URL, null, listener).show(null);
        // With a null activity, onOpenFailed is the only callback.
        assertEquals(List.of("openFailed"), calls);
    }

    @Test
    public void localServerServesAssetsReadOnly() throws Exception {
        WebviewHttpServer.getInstance().startServer();
        // The port is static on WebviewHttpServer, and the same value is injected into pages and
        // returned by getResServerPort.
        String base = "http://127.0.0.1:" + WebviewHttpServer.port + "/";
        HttpURLConnection get = (HttpURLConnection) new URL(base + "webviewconfig.json").openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream(); InputStream asset = activity.getAssets().open("webviewconfig.json")) {
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(404, ((HttpURLConnection) new URL(base + "missing.js").openConnection()).getResponseCode());
        HttpURLConnection post = (HttpURLConnection) new URL(base + "webviewconfig.json").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(1);
        // A POST to an existing file is refused with 405, so the server only answers reads.
        assertEquals(405, post.getResponseCode());
    }
}
