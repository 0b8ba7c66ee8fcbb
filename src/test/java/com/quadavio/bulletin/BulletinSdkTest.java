/*
 * Robolectric tests for BulletinSdk against StubServer; BulletinRoutes.publish sets the list the
 * notice type returns. setUp clears the SDK's static fields and its private request and red-dot
 * collections by reflection, finishes pending preloads and queues every listener event as JSON.
 * Tests initialise the web view core and then the bulletin SDK, open the notice page, and call the
 * page's bridge methods. They then check red-dot and popup events, loaded URLs, evaluated
 * JavaScript, started intents and EventLog lines. Events may arrive off the main thread, so the
 * tests wait on the queue with a timeout.
 */
package com.quadavio.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.push.NotificationSDK;
import com.quadavio.stubserver.BulletinRoutes;
import com.quadavio.stubserver.StubServer;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity;
import com.quadavio.webviewcore.webviewapp.PreloadManager;
import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BulletinSdkTest {

    /**
     * Type number of the notice bulletin; it is also used to build the push type "Bulletin_1".
     */
    private static final int NOTICE = 1;
    /**
     * Page the notice web view should load before its query parameters are added.
     */
    private static final String NOTICE_URL = "http://127.0.0.1:18080/bulletin/page/notice.html";

    private Activity activity;
    /**
     * A blocking queue lets tests wait with a timeout for events raised on other threads.
     */
    private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The notice list is reset to null before each test so a list published by an earlier test
        // is not served.
        BulletinRoutes.publish(NOTICE, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(activity);
        UnityPlayer.currentActivity = activity;
        // The SDK keeps its state in statics: start each test from a fresh game start.
        BulletinSdk.hasInit = false;
        BulletinSdk.channel = -1;
        BulletinSdk.subChannel = BulletinSdk.env = BulletinSdk.region = null;
        BulletinSdk.language = BulletinSdk.server = BulletinSdk.token = null;
        BulletinSdk.getInstance().notifyWebAppClose();
        clear(BulletinRequestManager.getInstance(), "pendingRequestTypeList");
        clear(BulletinRequestManager.getInstance(), "responseMap");
        BulletinRequestManager.getInstance().notifyBulletinClose();
        // A null owner means a static field of BulletinRedDotManager.
        clear(null, "currStateMap");
        clear(null, "notifiedStateMap");
        finishPreloads();
        BulletinSdk.registerBulletinEventListener(result -> events.add(json(result)));
    }

    @Test
    public void initSyncReadsConfigPreloadsAndAsksFirstInfo() throws Exception {
        BulletinRoutes.publish(NOTICE, "[{\"cid\":\"n1\",\"popup\":true}]");
        // init returns 0 and asks for the first info at once; the one popup item turns on both the
        // red dot and the popup.
        assertEquals(0, init("en"));
        assertRedDot(nextEvent(), true, true);
        assertEquals("{\"type\":\"notice\",\"showRedDot\":true,\"showPopup\":true}", BulletinSdk.getRedDotState("notice"));
        assertTrue(logged("sdk_init_success"));
        assertTrue(logged("bulletin_preload_start"));
        assertTrue(logged("bulletin_preload_success"));
    }

    @Test
    public void initSyncFailsWithoutGlobalConfig() {
        BulletinSdk.setContext(activity);
        // Without setupGlobalConfig, initSync returns -1, hasInit stays false and the state is all
        // false.
        assertEquals(-1, BulletinSdk.initSync());
        assertFalse(BulletinSdk.hasInit);
        assertEquals("{\"type\":\"notice\",\"showRedDot\":false,\"showPopup\":false}", BulletinSdk.getRedDotState("notice"));
    }

    @Test
    public void openBulletinErrorsAndCloseCallback() throws Exception {
        // Before init, opening answers errorCode 1.
        BulletinSdk.openBulletin("notice", results::add);
        assertEquals("{\"code\":1,\"errorCode\":1}", results.get(0));
        init(null);
        // After init, an unknown type answers errorCode 0, and opening while the notice is already
        // open answers errorCode 1 again.
        BulletinSdk.openBulletin("nope", results::add);
        assertEquals("{\"code\":1,\"errorCode\":0}", results.get(1));
        openNotice();
        BulletinSdk.openBulletin("notice", results::add);
        assertEquals("{\"code\":1,\"errorCode\":1}", results.get(2));
        BulletinSdk.closeBulletin();
        idle();
        // The close callback {"code":0} only arrives after the main looper runs, and exactly four
        // results are recorded.
        assertEquals("{\"code\":0}", results.get(3));
        assertEquals(4, results.size());
    }

    @Test
    public void openBulletinServesJsMethods() throws Exception {
        BulletinRoutes.publish(NOTICE, "[{\"cid\":\"n1\"}]");
        BulletinSdk.getInstance().setToken("tk");
        init("en");
        // An item without "popup" gives a red dot but no popup.
        assertRedDot(nextEvent(), true, false);
        // init reports that a token is set, but never writes the token to the event log
        assertTrue(ShadowLog.getLogsForTag("EventLog").stream()
                .anyMatch(log -> log.msg.contains("] sdk_params_set ") && log.msg.contains("token")));
        assertFalse(ShadowLog.getLogsForTag("EventLog").stream()
                .anyMatch(log -> log.msg.contains("] sdk_params_set ") && log.msg.contains("tk")));
        WebViewJsBridge bridge = openNotice();
        // language goes as lang, and the token although the notice target does not list it
        assertEquals(NOTICE_URL + "?channel=1001&subChannel=example&platform=Android&lang=en&token=tk",
                shadowOf(webView()).getLastLoadedUrl());

        invoke(bridge, "readBulletin", "{\"cid\":\"n1\"}");
        // Reading n1 clears the red dot.
        assertRedDot(nextEvent(), false, false);
        invoke(bridge, "syncInfo", "{\"list\":[{\"cid\":\"n1\"},{\"cid\":\"n2\"}]}");
        // syncInfo answers through the callback with only n1 listed; the unread n2 turns the red
        // dot back on.
        assertEquals("javascript:cb('{\"list\":[\"n1\"]}')", shadowOf(webView()).getLastEvaluatedJavascript());
        assertRedDot(nextEvent(), true, false);

        invoke(bridge, "openGameScheme", "{\"url\":\"game://shop\"}");
        JSONObject scheme = nextEvent();
        // The game scheme is passed on as an event with eventCode 1 and the url in its data.
        assertEquals(1, scheme.getInt("eventCode"));
        assertEquals("game://shop", scheme.getJSONObject("data").getString("url"));

        invoke(bridge, "openExternalBrowser", "{\"url\":\"https://example.com/news\"}");
        // The browser intent is started from the application, and the mini web view from the
        // activity.
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        invoke(bridge, "openMiniWebView", "{\"url\":\"https://example.com/faq\"}");
        Intent mini = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiniWebViewActivity.class.getName(), mini.getComponent().getClassName());

        invoke(bridge, "close", null);
        // Closing from the page reports {"code":0} as the first result, since opening added none.
        assertEquals("{\"code\":0}", results.get(0));
    }

    @Test
    public void redDotAndPopupFollowRequestSyncAndRead() throws Exception {
        init(null);
        // Published after init, so the request fetches both items: "a" with popup and "b" without.
        BulletinRoutes.publish(NOTICE, "[{\"cid\":\"a\",\"popup\":true},{\"cid\":\"b\"}]");
        BulletinSdk.requestPopupAndRedDot("notice");
        assertRedDot(nextEvent(), true, true);

        WebViewJsBridge bridge = openNotice();
        invoke(bridge, "readBulletin", "{\"cid\":\"a\"}");
        // Reading "a" drops the popup but keeps the red dot for "b"; reading "b" clears both.
        assertRedDot(nextEvent(), true, false);
        invoke(bridge, "readBulletin", "{\"cid\":\"b\"}");
        assertRedDot(nextEvent(), false, false);
        assertEquals("{\"type\":\"notice\",\"showRedDot\":false,\"showPopup\":false}", BulletinSdk.getRedDotState("notice"));

        invoke(bridge, "syncInfo", "{\"list\":[{\"cid\":\"b\"},{\"cid\":\"c\",\"popup\":true}]}");
        assertRedDot(nextEvent(), true, true);
        // A read with unreadable data raises no event. The sync that keeps only the read "b"
        // clears both flags, and the 200 ms poll shows no extra event followed.
        invoke(bridge, "readBulletin", "not json");
        invoke(bridge, "syncInfo", "{\"list\":[{\"cid\":\"b\"}]}");
        assertRedDot(nextEvent(), false, false);
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void requestWhileOpenWaitsForClose() throws Exception {
        init(null);
        openNotice();
        BulletinRoutes.publish(NOTICE, "[{\"cid\":\"x\"}]");
        BulletinSdk.requestPopupAndRedDot("notice");
        // While the notice is open, the request raises no event within 2.5 s; closing then
        // delivers it.
        assertNull(events.poll(2500, TimeUnit.MILLISECONDS));
        BulletinSdk.closeBulletin();
        idle();
        assertRedDot(nextEvent(), true, false);
    }

    @Test
    public void pushMessageRefreshesItsType() throws Exception {
        init(null);
        BulletinRoutes.publish(NOTICE, "[{\"cid\":\"p1\",\"popup\":true}]");
        // A push for another bulletin type refreshes nothing; only "Bulletin_1" triggers a new
        // notice event.
        NotificationSDK.getInstance().onMessageArrived("example_bulletin_push", "Bulletin_2", "{}");
        assertNull(events.poll(2500, TimeUnit.MILLISECONDS));
        NotificationSDK.getInstance().onMessageArrived("example_bulletin_push", "Bulletin_" + NOTICE, "{}");
        assertRedDot(nextEvent(), true, true);
    }

    @Test
    public void showWebToastOnOpenBulletin() throws Exception {
        init(null);
        openNotice();
        BulletinSdk.showWebToast(1, "hi");
        idle();
        // Toast type 1 is shown on the page as a "warn" toast and logged.
        assertEquals("window.WVSDK.API['toast']({type:\"warn\",message:\"hi\"})",
                shadowOf(webView()).getLastEvaluatedJavascript());
        assertTrue(logged("toast_show"));
        // Type 7 is dropped: the last evaluated script stays the same.
        BulletinSdk.showWebToast(7, "dropped");
        idle();
        assertEquals("window.WVSDK.API['toast']({type:\"warn\",message:\"hi\"})",
                shadowOf(webView()).getLastEvaluatedJavascript());
    }

    // setData(2000)'s order: the web view core first, then the bulletin SDK
    private int init(String language) throws Exception {
        // channel, region and subChannel here are what the notice URL is checked against.
        JSONObject global = new JSONObject().put("channel", 1001).put("region", "cn").put("subChannel", "example");
        if (language != null) {
            BulletinSdk.getInstance().setLanguage(language);
        }
        WebViewSdk.setupGlobalConfig("test", global, null);
        WebViewSdk.setContext(activity);
        WebViewSdk.initSync();
        BulletinSdk.setupGlobalConfig("test", global, null);
        BulletinSdk.setContext(activity);
        int code = BulletinSdk.initSync();
        // The main looper is drained before the preloads are finished, so work posted by initSync
        // has started.
        idle();
        finishPreloads();
        return code;
    }

    // the preload web view never finishes a page by itself here: finish what it loads
    private static void finishPreloads() throws Exception {
        Field engine = PreloadManager.class.getDeclaredField("webView");
        engine.setAccessible(true);
        // Up to five rounds: while PreloadManager still holds a web view, finish the last page it
        // loaded. The loop stops early once the static field is null.
        for (int i = 0; i < 5 && engine.get(null) != null; i++) {
            WebView webView = ((WebViewEngine) engine.get(null)).getWebView();
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        }
    }

    private WebViewJsBridge openNotice() throws Exception {
        BulletinSdk.openBulletin("notice", results::add);
        idle();
        return (WebViewJsBridge) shadowOf(webView()).getJavascriptInterface("__JSBridge__");
    }

    private WebView webView() throws Exception {
        // The open bulletin lives in the "WebViewApp" fragment; its engine sits in the private
        // mWebView field.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("WebViewApp");
        Field engine = fragment.getClass().getDeclaredField("mWebView");
        engine.setAccessible(true);
        return ((WebViewEngine) engine.get(fragment)).getWebView();
    }

    // a page call: the bridge's main-thread post, the method's async work, then its JS answer
    private void invoke(WebViewJsBridge bridge, String method, String data) throws Exception {
        bridge.invoke(method, data, "cb");
        idle();
        CountDownLatch async = new CountDownLatch(1);
        // The latch task is posted to the same async side the method uses. The test waits up to 5
        // s on it before the second idle delivers the JavaScript answer.
        ThreadUtils.postOnAsync(async::countDown);
        assertTrue(async.await(5, TimeUnit.SECONDS));
        idle();
    }

    private JSONObject nextEvent() throws InterruptedException {
        // Waits up to 10 s; null fails the test with "no bulletin event".
        JSONObject event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no bulletin event", event);
        return event;
    }

    private static void assertRedDot(JSONObject event, boolean redDot, boolean popup) throws Exception {
        assertEquals(0, event.getInt("eventCode"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("notice", data.getString("type"));
        assertEquals(redDot, data.getBoolean("showRedDot"));
        assertEquals(popup, data.getBoolean("showPopup"));
    }

    private static boolean logged(String eventName) {
        // EventLog lines show the event name after "] " and before a space, so one name does not
        // match another that merely contains it.
        return ShadowLog.getLogsForTag("EventLog").stream().anyMatch(log -> log.msg.contains("] " + eventName + " "));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            // Wraps the parse error in an AssertionError that keeps the raw text, since the
            // listener lambda cannot throw checked exceptions.
            throw new AssertionError(s, e);
        }
    }

    private static void clear(Object owner, String name) throws Exception {
        // Reads the named field from the owner's class, or from BulletinRedDotManager's statics
        // when owner is null. A value that is neither a Map nor a Collection fails the cast.
        Field field = (owner == null ? BulletinRedDotManager.class : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            ((Collection<?>) value).clear();
        }
    }
}
