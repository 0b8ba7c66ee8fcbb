/*
 * Tests the preload queue behind WebViewSdk.preload. PreloadManager keeps one hidden WebViewEngine
 * in a static field and loads queued URLs in order, one at a time, starting the next when the
 * current page finishes or fails. A URL already queued is not queued again. Each load reports
 * start, then finish or fail, to the IPreloadCallback. Only finished URLs count as preloaded. The
 * engine is released once the queue is empty, and a load that exceeds the core timeout fails with
 * -8. Opening a queued URL in a WebViewApp removes it from the queue.
 */
package com.quadavio.webviewcore;

import static com.quadavio.webviewcore.WebViewSdkFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;
import com.quadavio.webviewcore.webviewapp.PreloadManager;
import com.quadavio.webviewcore.webviewapp.WebViewApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    /**
     * Records every callback in arrival order, so the assertions check the full sequence of
     * starts, finishes and failures.
     */
    private final IPreloadCallback callback = new IPreloadCallback() {
        public void onPreloadStarted(String url) { calls.add("start " + url); }
        public void onPreloadFinished(String url) { calls.add("finish " + url); }
        public void onPreloadFailed(String url, int errorCode) { calls.add("fail " + url + " " + errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        activity = initSdk();
    }

    private static WebView preloadWebView() throws Exception {
        // The webView field is static, hence the null owner; null means no preload engine is
        // alive.
        WebViewEngine engine = field(null, PreloadManager.class, "webView");
        return engine == null ? null : engine.getWebView();
    }

    @Test
    public void queuedUrlsLoadInOrderOnceEach() throws Exception {
        WebViewSdk.preload("https://a.example/1", callback);
        WebViewSdk.preload("https://a.example/2", callback);
        WebViewSdk.preload("https://a.example/2", callback);
        idle();
        // Only the first URL has started after idling: the second waits until the first page ends,
        // and its duplicate was not queued twice.
        assertEquals(List.of("start https://a.example/1"), calls);
        WebView webView = preloadWebView();
        assertEquals("https://a.example/1", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://a.example/1");
        // Finishing the first page starts the next URL at once, with no further idling.
        assertEquals("https://a.example/2", shadowOf(webView).getLastLoadedUrl());
        httpError(webView, "https://a.example/2", 404);

        assertEquals(List.of("start https://a.example/1", "finish https://a.example/1",
                "start https://a.example/2", "fail https://a.example/2 404"), calls);
        assertTrue(PreloadManager.isUrlPreloaded("https://a.example/1"));
        assertFalse(PreloadManager.isUrlPreloaded("https://a.example/2"));
        // Once the last queued URL has failed, the engine is dropped and the static field is null
        // again.
        assertNull(preloadWebView());
        String log = events().toString();
        // The preload start event is logged before the done event.
        assertTrue(log.indexOf("preload_wv_start") < log.indexOf("preload_wv_done"));
    }

    @Test
    public void timeoutFailsAndDisplayedUrlLeavesTheQueue() throws Exception {
        // A 50 ms timeout lets the timer expire during the test; the timer runs off the main
        // thread, so idleUntil polls instead of calling idle once.
        WebViewConfig.getCoreConfig().timeout = 50;
        WebViewSdk.preload("https://b.example/1", callback);
        WebViewSdk.preload("https://b.example/2", callback);
        // The page is opened before its turn came: it is not preloaded any more.
        new WebViewApp("https://b.example/2", null, null).show(activity);
        idleUntil(() -> calls.size() > 1);
        // The first URL times out with -8, and the second never starts because showing it took it
        // out of the queue.
        assertEquals(List.of("start https://b.example/1", "fail https://b.example/1 -8"), calls);
        assertNull(preloadWebView());
    }
}
