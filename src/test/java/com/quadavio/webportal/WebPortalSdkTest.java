/*
 * Drives WebPortalSdk through its static setup: setupGlobalConfig, then setContext, then initSync,
 * which preloads every target marked for preloading. Each preload is logged under the HGWebView
 * tag with a "[portal] preload: " prefix, and preloaded() reads those lines back as the URLs the
 * SDK built. After init, setLanguage, setServer and setToken preload the targets again with the
 * new value appended. Unchanged, empty or null values, and calls made before init, trigger no
 * preload. parseTargets is tested on its own with a config holding malformed entries.
 */
package com.quadavio.webportal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quadavio.webportal.bean.WebPortalTarget;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPortalSdkTest {

    private static final String COMMUNITY = "https://portal.example.com/community/index.html";
    private static final String EVENT = "https://portal.example.com/event/index.html";

    private Activity activity;

    @Before
    public void setUp() {
        // The SDK's state is static and outlives a test in Robolectric: start each test uninitialised.
        for (String field : new String[]{"application", "env", "region", "language", "server", "token"}) {
            // Every field the SDK reads is cleared by reflection, so a test cannot inherit the
            // region, language, server or token set by an earlier one.
            ReflectionHelpers.setStaticField(WebPortalSdk.class, field, null);
        }
        ReflectionHelpers.setStaticField(WebPortalSdk.class, "hasInit", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayer.currentActivity is set so that any code reading the activity through Unity
        // gets this test's activity.
        UnityPlayer.currentActivity = activity;
        ShadowLog.clear();
    }

    private static JSONObject global(String region) throws Exception {
        // Channel 1001 and subChannel "example" are the values that appear as query parameters in
        // the expected preload URLs.
        return new JSONObject().put("channel", 1001).put("region", region).put("subChannel", "example");
    }

    private static List<String> preloaded() {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HGWebView")) {
            if (item.msg.startsWith("[portal] preload: ")) {
                urls.add(item.msg.substring("[portal] preload: ".length()));
            }
        }
        // The log is cleared after reading, so each call returns only the preloads made since the
        // previous call.
        ShadowLog.clear();
        return urls;
    }

    @Test
    public void initSyncPreloadsTheMarkedTargetsWithTheirParameters() throws Exception {
        WebPortalSdk.setupGlobalConfig("test", global("cn"), null);
        WebPortalSdk.setContext(activity);

        assertEquals(0, WebPortalSdk.initSync());
        // The community target carries subChannel and the event target does not, so each target
        // appends only the parameters in its own list, in the order channel, subChannel, platform.
        assertEquals(List.of(COMMUNITY + "?channel=1001&subChannel=example&platform=Android",
                EVENT + "?channel=1001&platform=Android"), preloaded());

        WebPortalSdk.getInstance().setLanguage("en");
        WebPortalSdk.getInstance().setServer("s1");
        WebPortalSdk.getInstance().setToken("t1");
        // Trace: setLanguage("en") re-preloads both targets with lang=en. setServer("s1")
        // re-preloads only the event target, adding server=s1. setToken("t1") again re-preloads
        // only the event target, adding token=t1. That gives four URLs in call order.
        assertEquals(List.of(COMMUNITY + "?channel=1001&subChannel=example&platform=Android&lang=en",
                EVENT + "?channel=1001&platform=Android&lang=en",
                EVENT + "?channel=1001&platform=Android&lang=en&server=s1",
                EVENT + "?channel=1001&platform=Android&lang=en&server=s1&token=t1"), preloaded());
    }

    @Test
    public void unchangedOrEmptyValuesAndSettersBeforeInitPreloadNothing() throws Exception {
        WebPortalSdk.getInstance().setLanguage("ja");
        // Before init, setLanguage preloads nothing, but the value is kept: the event URL built by
        // the later initSync ends with lang=ja.
        assertEquals(List.of(), preloaded());

        WebPortalSdk.setupGlobalConfig("test", global("sg"), null);
        WebPortalSdk.setContext(activity);
        WebPortalSdk.initSync();
        // Index 1 is the event target, which is preloaded second, after the community target.
        assertEquals(EVENT + "?channel=1001&platform=Android&lang=ja", preloaded().get(1));

        WebPortalSdk.getInstance().setLanguage("ja");
        WebPortalSdk.getInstance().setServer("");
        WebPortalSdk.getInstance().setToken(null);
        // "ja" equals the stored language, and the empty server and null token are treated as no
        // value, so none of the three setters preloads.
        assertEquals(List.of(), preloaded());
    }

    @Test
    public void initSyncFailsWhileEnvRegionOrContextIsMissing() throws Exception {
        WebPortalSdk.setupGlobalConfig("test", global("cn"), null);
        // The first failure comes from the missing context, the second from a config without a
        // region, and the third from a null env; each returns -1.
        assertEquals(-1, WebPortalSdk.initSync());

        WebPortalSdk.setContext(activity);
        WebPortalSdk.setupGlobalConfig("test", new JSONObject().put("channel", 1001), null);
        assertEquals(-1, WebPortalSdk.initSync());

        WebPortalSdk.setupGlobalConfig(null, global("cn"), null);
        assertEquals(-1, WebPortalSdk.initSync());
        // None of the failing initSync calls logged a preload.
        assertEquals(List.of(), preloaded());

        WebPortalSdk.setupGlobalConfig("test", global("cn"), null);
        assertEquals(0, WebPortalSdk.initSync());
    }

    @Test
    public void aBadTargetIsSkipped() {
        // Two entries are dropped: one without need_preload and one that is not a JSON object. The
        // entry with need_preload false is still returned, so the parser requires the flag to be
        // present but does not filter on its value.
        List<WebPortalTarget> targets = WebPortalSdk.parseTargets("{\"targets\":{"
                + "\"noPreloadFlag\":{\"entry\":\"https://a.example.com/\",\"params\":[]},"
                + "\"notAnObject\":3,"
                + "\"good\":{\"entry\":\"https://b.example.com/\",\"params\":[\"server\"],\"need_preload\":false}}}");

        assertEquals(1, targets.size());
        assertEquals("good", targets.get(0).name);
        assertEquals(List.of("server"), targets.get(0).paramList);
    }
}
