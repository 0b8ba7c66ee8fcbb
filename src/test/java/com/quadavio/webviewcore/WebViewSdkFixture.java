package com.quadavio.webviewcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared setup of the web view core tests: the host's activity as Unity's, and an inited WebViewSdk. */
public class WebViewSdkFixture {

    /** The game's activity (U8 host and Unity), with WebViewSdk inited for region cn as the game does. */
    public static Activity initSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(activity);
        UnityPlayer.currentActivity = activity;
        WebViewSdk.isInit = false;
        WebViewSdk.setupGlobalConfig("test", new JSONObject().put("region", "cn"), null);
        WebViewSdk.setContext(activity);
        assertEquals(0, WebViewSdk.initSync());
        ShadowLog.clear();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 3 s (timer threads post to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The main frame's HTTP error, as the WebView reports it. */
    public static void httpError(WebView webView, String url, int status) {
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", status, "Error", null,
                new ByteArrayInputStream(new byte[0]));
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request, response);
    }

    /** The events logged through the EventLog stand-in since initSdk. */
    public static List<String> events() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventLog")) {
            if (item.type == Log.INFO) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
