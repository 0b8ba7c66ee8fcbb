/*
 * Robolectric tests that drive CommonExtension.setData and getData by numeric code and check two
 * things: the strings the U8SDK listener receives, recorded as "code msg" in arrival order, and
 * the "init env" lines logged under the HGSDK tag. Before each test, setUp resets
 * HGUser.isUseNewHGSDK and HGSDK, then rebuilds the activity and the listener. Some replies arrive
 * through the main looper, so those tests idle it before asserting.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadavio.platform.hgsdk.HGSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonExtensionTest {

    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private CommonExtension extension;

    @Before
    public void setUp() {
        // The switch and the sign-in service outlive a test in Robolectric: start each test fresh.
        HGUser.isUseNewHGSDK = false;
        HGSDK.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is set before init, so anything init reports also lands in results.
        U8SDK.getInstance().setSDKListener((code, msg) -> results.add(code + " " + msg));
        U8SDK.getInstance().init(activity);
        extension = new CommonExtension();
    }

    @Test
    public void code1000SwitchesUserAndPayToTheBridge() {
        HGUser user = new HGUser(activity);
        HGPay pay = new HGPay();
        // Runs the main-thread work queued so far before the account center is asked; before code
        // 1000 it answers false.
        ShadowLooper.idleMainLooper();
        assertFalse(user.showAccountCenter());
        results.clear();

        // Code 1000 first replies "54" with flag 0. After that, login and loginCustom each give
        // "5" not signed in, logout gives "8" and pay gives "11" with status 0. showAccountCenter
        // now answers true, and neither it nor submitExtraData adds a result.
        extension.setData(1000, "{\"env\":\"test\"}");
        user.login();
        user.loginCustom("{}");
        assertTrue(user.showAccountCenter());
        user.submitExtraData(new UserExtraData());
        user.logout();
        pay.pay(new PayParams());
        String notSignedIn = "{\"code\":-2,\"msg\":\"not signed in\"}";
        assertEquals(List.of("54 {\"code\":1000,\"msg\":{\"flag\":0}}", "5 " + notSignedIn, "5 " + notSignedIn,
                "8 ", "11 {\"status\":0,\"msg\":\"not signed in\"}"), results);
        assertEquals(List.of("init env test"), envLogs());

        // Signed in: login answers the account data; the bridge pay answers unpaid until paid.
        results.clear();
        // With an account signed in, login answers "4" with its data. Paying order o1 answers "11"
        // not paid until markPaid, then "10" with outTradeNo o1. After logout, loginCustom is back
        // to "5" not signed in.
        HGSDK.getInstance().signIn("{\"uid\":\"u1\"}");
        PayParams order = new PayParams();
        order.setOrderID("o1");
        user.login();
        pay.pay(order);
        HGSDK.getInstance().markPaid("o1");
        pay.pay(order);
        user.logout();
        user.loginCustom("{}");
        assertEquals(List.of("4 {\"uid\":\"u1\"}", "11 {\"status\":0,\"msg\":\"not paid\"}",
                "10 {\"status\":0,\"outTradeNo\":\"o1\"}", "8 ", "5 " + notSignedIn), results);
    }

    @Test
    public void code1000WithoutEnvInitsProd() {
        // Unparsable data, a missing env and an empty env each log "init env prod", once per call.
        extension.setData(1000, "not json");
        extension.setData(1000, "{}");
        extension.setData(1000, "{\"env\":\"\"}");
        assertEquals(List.of("init env prod", "init env prod", "init env prod"), envLogs());
    }

    @Test
    public void code1001CachesTheAccountOnlyWithBothKeys() {
        // getData(1000) stays at "NOT_IMPL" until code 1001 brings both a phone number and a
        // token.
        assertEquals("NOT_IMPL", extension.getData(1000, null));
        extension.setData(1001, "{\"phoneNum\":\"13800000000\"}");
        assertEquals("NOT_IMPL", extension.getData(1000, null));

        extension.setData(1001, "{\"phoneNum\":\"13800000000\",\"token\":\"t1\"}");
        // A token-only call leaves the cached account in place, and getData(1000) returns the
        // phone number without the token.
        extension.setData(1001, "{\"token\":\"t2\"}");
        assertEquals("{\"phoneNum\":\"13800000000\"}", extension.getData(1000, null));
        assertEquals("NOT_IMPL", extension.getData(10, null));
    }

    @Test
    public void scanLoginRepliesFlag0Or1Or2() {
        // With no preset answer the reply is flag 1; the answer (0, 0) gives flag 0 and (3, 0)
        // gives flag 2.
        extension.setData(1004, null);
        ShadowLooper.idleMainLooper();
        HGSDK.getInstance().setScanLoginAnswer(0, 0);
        extension.setData(1004, null);
        ShadowLooper.idleMainLooper();
        HGSDK.getInstance().setScanLoginAnswer(3, 0);
        extension.setData(1004, null);
        // Only two results so far: the third reply is posted to the main looper and arrives at the
        // next idle.
        assertEquals(2, results.size());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("54 {\"code\":1004,\"msg\":{\"flag\":1}}", "54 {\"code\":1004,\"msg\":{\"flag\":0}}",
                "54 {\"code\":1004,\"msg\":{\"flag\":2}}"), results);
    }

    @Test
    public void skuQueryUnsupportedAndCustomerServiceThroughTheBridge() {
        // Code 17 replies under code 4 as unsupported. Code 6 before any code 1000 replies flag 1
        // with desc code -1; after code 1000 with env prod it replies flag 0.
        extension.setData(17, "{}");
        extension.setData(6, "{}");
        extension.setData(1000, "{\"env\":\"prod\"}");
        extension.setData(6, "{}");
        assertEquals(List.of("54 {\"code\":4,\"msg\":{\"flag\":1,\"desc\":{\"info\":\"unsupported for HG\"}}}",
                "54 {\"code\":6,\"msg\":{\"flag\":1,\"desc\":{\"code\":-1,\"info\":\"not initialized\"}}}",
                "54 {\"code\":1000,\"msg\":{\"flag\":0}}", "54 {\"code\":6,\"msg\":{\"flag\":0}}"), results);
    }

    /**
     * Keeps the HGSDK-tagged messages starting with "init env", in the order ShadowLog returns
     * them.
     */
    private List<String> envLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HGSDK")) {
            if (item.msg.startsWith("init env")) {
                logs.add(item.msg);
            }
        }
        return logs;
    }
}
