/*
 * Tests MiniWebView.openForUnity. It merges the caller's JSON config with the global
 * MiniWebViewConfig into intent extras, starts MiniWebViewActivity from
 * UnityPlayer.currentActivity, and reports results to the callback as JSON strings. Code 0 is
 * reported on close and code 1 on failure, with an error code or message. The activity shows one
 * panel at a time: the page, the loading view, or one of three error panels for no connection, a
 * not-found page and other errors. The chosen panel depends on load events, HTTP and network
 * errors, the timeout and the connectivity state. open() turns the intent the game activity
 * started into a running activity.
 */
package com.quadavio.webviewcore.miniwebview;

import static com.quadavio.webviewcore.WebViewSdkFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdkFixture;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiniWebViewTest {

    private static final String URL = "https://help.example/faq.html";

    private Activity game;
    /**
     * Collects every result string passed to the openForUnity callback, in order.
     */
    private final List<String> results = new ArrayList<>();
    private ActivityController<MiniWebViewActivity> controller;
    private MiniWebViewActivity mini;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        game = initSdk();
    }

    @After
    public void tearDown() {
        // Tests that destroyed the activity themselves are skipped here, so it is not destroyed
        // twice.
        if (controller != null && !mini.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Opens the mini web view as the game does and starts the activity it asked for. */
    private Intent open(String config) throws Exception {
        MiniWebView.openForUnity(URL, config, results::add);
        // Robolectric only records the intent started from the game activity, so the test builds
        // MiniWebViewActivity from that intent itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(MiniWebViewActivity.class, intent).setup();
        mini = controller.get();
        // The WebView is reached through the activity's private mWebView engine, so tests can
        // drive its clients and read what it loaded.
        webView = WebViewSdkFixture.<WebViewEngine>field(mini, MiniWebViewActivity.class, "mWebView").getWebView();
        return intent;
    }

    private boolean shown(int id) {
        return mini.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) mini.findViewById(id)).getText().toString();
    }

    /** The only panel shown, among the page and the loading / error panels. */
    private int panel() {
        int shown = 0;
        for (int id : new int[]{R.id.webview_container, R.id.web_loading, R.id.mini_web_net_no_connect_ll,
                R.id.mini_web_net_error_ll, R.id.mini_web_net_other_error_ll}) {
            if (shown(id)) {
                assertEquals("two panels shown", 0, shown);
                shown = id;
            }
        }
        return shown;
    }


    @Test
    public void opensTurnsLoadsAndClosesWithCallback() throws Exception {
        // These config values ask for orientation 0, dark theme (1), enter animation 1 and a
        // visible title bar.
        Intent intent = open("{\"orientation\":0,\"theme_mode\":1,\"animation\":1,\"title_bar\":true}");
        assertEquals(URL, intent.getStringExtra("url"));
        assertEquals(R.anim.hg_wv_activity_enter, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
        assertTrue(events().stream().anyMatch(e -> e.contains("mini_wv_open {")));
        // Landscape is asked for; in portrait nothing loads until the screen has turned.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, mini.getRequestedOrientation());
        assertNull(shadowOf(webView).getLastLoadedUrl());
        RuntimeEnvironment.setQualifiers("+land");
        // Switching the qualifiers to landscape and delivering the configuration change is what
        // makes the page start loading.
        controller.configurationChange(new Configuration(mini.getResources().getConfiguration()));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.id.web_loading, panel());
        assertEquals("Loading…", text(R.id.tv_web_loading));
        // Dark theme on the title bar.
        assertEquals(mini.getResources().getColor(R.color.mini_web_title_bar_color_dark),
                ((ColorDrawable) mini.findViewById(R.id.web_view_ng_bar).getBackground()).getColor());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "FAQ");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals("FAQ", text(R.id.title));
        // After the page finishes, the title bar shows the page title and the page container
        // replaces the loading panel.
        assertEquals(R.id.webview_container, panel());
        assertTrue(mini.findViewById(R.id.refresh).isEnabled());

        MiniWebViewActivity.close();
        // close() is static and its work is posted to the main looper, hence the idle before
        // checking that the activity is finishing.
        idle();
        assertTrue(mini.isFinishing());
        assertEquals(R.anim.hg_wv_activity_exit, shadowOf(mini).getPendingTransitionExitAnimationResourceId());
        controller.pause().stop().destroy();
        // The test destroys the activity before checking that the callback received {"code":0}.
        assertEquals(List.of("{\"code\":0}"), results);
    }

    @Test
    public void openFailsWithoutActivity() {
        UnityPlayer.currentActivity = null;
        MiniWebView.openForUnity(URL, null, results::add);
        assertNull(shadowOf(game).getNextStartedActivity());
        // With no Unity activity, nothing is started and the callback gets code 1 with the message
        // "activity is null", alongside a mini_wv_open_failed event.
        assertEquals(List.of("{\"code\":1,\"msg\":\"activity is null\"}"), results);
        assertTrue(events().stream().anyMatch(e -> e.contains("mini_wv_open_failed")));
    }

    @Test
    public void configFallsBackToGlobalConfig() throws Exception {
        // The global config is changed in place, so these values are the fallbacks the next open()
        // merges with.
        WebViewConfig.MiniWebViewConfig global = WebViewConfig.getMiniWebViewConfig();
        global.themeMode = 2;
        global.enterAnimation = 1;
        global.orientation = 2;
        global.isTitleBarVisible = false;
        // Out-of-range values and absent keys take the global values; valid ones are kept.
        Intent intent = open("{\"theme_mode\":7,\"animation\":5,\"orientation\":1}");
        assertEquals(2, intent.getIntExtra("theme_mode", -1));
        assertEquals(1, intent.getIntExtra("animation", -1));
        assertEquals(1, intent.getIntExtra("orientation", -1));
        // Trace: theme_mode 7 and animation 5 are out of range, so they take the global 2 and 1;
        // orientation 1 is valid and kept; title_bar is absent, so it takes the global false.
        assertFalse(intent.getBooleanExtra("title_bar", true));
        // The activity is destroyed before the next open() because controller and mini are
        // replaced by each call.
        controller.pause().stop().destroy();
        // No config, or one that is not JSON, is the global config.
        for (String config : new String[]{null, "not json"}) {
            intent = open(config);
            assertEquals(2, intent.getIntExtra("theme_mode", -1));
            assertEquals(2, intent.getIntExtra("orientation", -1));
            assertFalse(intent.getBooleanExtra("title_bar", true));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void notFoundShowsNetErrorPanel() throws Exception {
        // This and the remaining tests pass orientation 2 and never simulate a screen turn.
        open("{\"orientation\":2}");
        httpError(webView, URL, 404);
        assertEquals(R.id.mini_web_net_error_ll, panel());
        assertEquals("The page could not be found.", text(R.id.mini_web_net_error_text));
        assertTrue(mini.findViewById(R.id.refresh).isEnabled());
        // A 404 on the main frame shows the not-found panel with refresh enabled and reports code
        // 1 with errorCode 404.
        assertEquals(List.of("{\"code\":1,\"errorCode\":404}"), results);
    }

    @Test
    public void otherErrorShowsItsCode() throws Exception {
        open("{\"orientation\":2}");
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(URL), error);
        assertEquals(R.id.mini_web_net_other_error_ll, panel());
        // An error other than an HTTP status shows the other-error panel with the code in its text
        // and reports that code.
        assertEquals("Network error (-2). Please try again later.", text(R.id.mini_web_net_other_error_text));
        assertEquals(List.of("{\"code\":1,\"errorCode\":-2}"), results);
    }

    @Test
    public void backFromFailedPageShowsThePageBefore() throws Exception {
        open("{\"orientation\":2}");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        client.onPageFinished(webView, URL);
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "?page=2");
        httpError(webView, URL + "?page=2", 404);
        assertEquals(R.id.mini_web_net_error_ll, panel());
        // The history holds the first page, then the failed page 2; pressing back goes to the page
        // before instead of finishing the activity, and that page becomes visible once it loads
        // again.
        mini.onBackPressed();
        client.onPageStarted(webView, URL, null);
        client.onPageFinished(webView, URL);
        assertEquals(R.id.webview_container, panel());
        assertFalse(mini.isFinishing());
    }

    @Test
    public void mailAndPhoneLinksWithoutAnAppKeepTheScreen() throws Exception {
        open("{\"orientation\":2}");
        // With activity checking on, startActivity throws when no installed activity can handle
        // the intent, as on a device with no mail or phone app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, mainFrame("mailto:help@example.com")));
        assertFalse(client.shouldOverrideUrlLoading(webView, mainFrame("tel:10086")));
        // Both links return false from shouldOverrideUrlLoading, and the screen stays open even
        // though no app can take them.
        assertFalse(mini.isFinishing());
    }

    /**
     * Unlike the fixture's request in httpError, this one reports a user gesture, as a tapped link
     * would.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void timeoutShowsOtherErrorPanelWithMinus8() throws Exception {
        // The 50 ms timeout expires on a timer thread, so the test polls until a result arrives; a
        // timeout reports errorCode -8 and shows the other-error panel.
        WebViewConfig.getCoreConfig().timeout = 50;
        open("{\"orientation\":2}");
        idleUntil(() -> !results.isEmpty());
        assertEquals(R.id.mini_web_net_other_error_ll, panel());
        assertEquals("Network error (-8). Please try again later.", text(R.id.mini_web_net_other_error_text));
        assertEquals(List.of("{\"code\":1,\"errorCode\":-8}"), results);
    }

    @Test
    public void noNetworkShowsPanelAndRefreshLoadsOnceBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network is saved so it can be restored, then removed so the activity starts
        // with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("{\"orientation\":2,\"title_bar\":false}");
        assertEquals(R.id.mini_web_net_no_connect_ll, panel());
        assertEquals("No network connection. Check your network and try again.", text(R.id.mini_web_net_no_connect_text));
        assertEquals("Refresh", text(R.id.mini_web_refresh));
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(mini.findViewById(R.id.refresh).isEnabled());
        // title_bar false hides the title bar, and with no network nothing is loaded and the
        // no-connection panel is shown.
        assertFalse(shown(R.id.web_view_ng_bar));

        shadowOf(cm).setActiveNetworkInfo(network);
        mini.findViewById(R.id.mini_web_refresh).performClick();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // Once the network is back, tapping the panel's refresh button loads the URL and switches
        // to the loading panel.
        assertEquals(R.id.web_loading, panel());
    }
}
