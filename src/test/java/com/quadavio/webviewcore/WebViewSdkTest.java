/*
 * Tests WebViewSdk.initSync, which succeeds only once a context, an env and a region are set. On
 * success it reads webviewconfig.json from the assets, overwriting values already in
 * WebViewConfig, and picks a locale in LocaleManager from the set language or, when the language
 * is empty, from the device. Events sent through EventLogManager.track carry the SDK version. The
 * SDK keeps its state in static fields, so each test re-runs init by resetting isInit.
 */
package com.quadavio.webviewcore;

import static com.quadavio.webviewcore.WebViewSdkFixture.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.webviewcore.utils.EventLogManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebViewSdkTest {

    @After
    public void tearDown() {
        // The language is static and survives into the next test, so it is put back to "cn" after
        // each one.
        WebViewSdk.setLanguage("cn");
    }

    private static Locale chosenLocale() throws Exception {
        // The locale LocaleManager chose is read from its private mLocale field.
        return field(LocaleManager.getInstance(), LocaleManager.class, "mLocale");
    }

    @Test
    public void initSyncReadsConfigAndStartsEventLog() throws Exception {
        Activity activity = initSdk();
        WebViewSdk.isInit = false;
        // The timeout is set to 1 first so that the assertion below proves initSync replaced it
        // with the value from the config file.
        WebViewConfig.getCoreConfig().timeout = 1;
        WebViewSdk.setupGlobalConfig("prod", new JSONObject().put("region", "sg"), null);
        WebViewSdk.setContext(activity);
        WebViewSdk.setLanguage("ko-kr");

        assertEquals(0, WebViewSdk.initSync());
        assertTrue(WebViewSdk.isInit);
        assertSame(activity.getApplication(), WebViewSdk.getApplication());
        // webviewconfig.json: core timeout 10 s, rotating web app loading.
        assertEquals(10000L, WebViewConfig.getCoreConfig().timeout);
        assertEquals(Constants.WebViewAppLoadingType.ROTATE, WebViewConfig.getWebViewAppConfig().loadingStyle);
        // The language "ko-kr" maps to Locale.KOREA.
        assertEquals(Locale.KOREA, chosenLocale());

        EventLogManager.track("wv_test", new HashMap<>());
        // An event tracked with an empty map is logged with wv_sdk_ver as its only property.
        assertTrue(events().toString().contains("wv_test {\"wv_sdk_ver\":\"" + Constants.SDK_VERSION + "\"}"));
    }

    @Test
    public void initSyncReturnsMinusOneUntilContextEnvAndRegionAreSet() throws Exception {
        Activity activity = initSdk();
        WebViewSdk.isInit = false;
        Field context = WebViewSdk.class.getDeclaredField("mApplication");
        context.setAccessible(true);
        // Nulling the static mApplication field simulates an SDK that has never been given a
        // context; the first initSync then fails for that reason alone.
        context.set(null, null);
        WebViewSdk.setupGlobalConfig("test", new JSONObject().put("region", "cn"), null);
        assertEquals(-1, WebViewSdk.initSync());

        WebViewSdk.setContext(activity);
        WebViewSdk.setupGlobalConfig(null, new JSONObject().put("region", "cn"), null);
        assertEquals(-1, WebViewSdk.initSync());
        WebViewSdk.setupGlobalConfig("test", new JSONObject(), null);
        assertEquals(-1, WebViewSdk.initSync());
        // The failed calls leave isInit false, so a later call with complete settings still runs
        // init.
        assertFalse(WebViewSdk.isInit);

        WebViewSdk.setupGlobalConfig("test", new JSONObject().put("region", "cn"), null);
        assertEquals(0, WebViewSdk.initSync());
    }

    @Test
    public void withoutLanguageTheDeviceLanguageIsMapped() throws Exception {
        // Each row pairs device qualifiers with the expected locale: zh-HK is mapped to
        // Traditional Chinese like zh-TW, and French, which the mapping does not cover, falls back
        // to en-US.
        String[][] cases = {
                {"zh-rTW", "zh-TW"}, {"zh-rHK", "zh-TW"}, {"zh-rCN", "zh-CN"},
                {"ko-rKR", "ko-KR"}, {"ja-rJP", "ja-JP"}, {"fr-rFR", "en-US"}};
        initSdk();
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            WebViewSdk.isInit = false;
            // An empty language makes init fall back to the device locale set by the qualifiers
            // just above.
            WebViewSdk.setLanguage("");
            assertEquals(0, WebViewSdk.initSync());
            assertEquals(c[0], Locale.forLanguageTag(c[1]), chosenLocale());
        }
    }
}
