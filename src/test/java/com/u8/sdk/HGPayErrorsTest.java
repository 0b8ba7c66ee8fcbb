/*
 * Robolectric tests of how failed payments are reported, run through PayFixture against the stub
 * pay server. Each case points the order's server URL at a route with a prepared bad body or HTTP
 * status. It then checks the "11" or "10" result and the toast or alert text, which is formatted
 * from Res strings with one argument by text().
 */
package com.u8.sdk;

import static com.quadavio.sdk.PayFixture.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.PayFixture;
import com.quadavio.sdk.activity.PrePayActivity;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;
import com.quadavio.stubserver.PayRoutes;
import com.quadavio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HGPayErrorsTest {
    private PayFixture f;

    @Before
    public void setUp() {
        f = new PayFixture();
    }

    /** Pays on the server at baseUrl + prefix and returns the failure toast. */
    private String createOrderFails(String orderId, String prefix, boolean wechat) {
        PrePayActivity pre = f.pay(orderId, PayFixture.addition(StubServer.baseUrl() + prefix, false, false));
        if (wechat) {
            // Choosing WeChat before confirming sends the order to the createOrderWechat route
            // instead of createOrderAlipay.
            tap(pre, Res.id.BTN_WECHAT);
        }
        tap(pre, Res.id.BTN_PAYMENT_SELECT);
        // Every failure here ends with status 2 and the choice screen finishing. results is then
        // cleared, so the next call starts from an empty list.
        assertEquals("11 {\"status\":2}", f.waitResult());
        assertTrue(pre.isFinishing());
        f.results.clear();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id, Object arg) {
        return String.format(Res.getString(id), arg);
    }

    @Test
    public void createOrderErrUnparsableBodyAndHttpCode() {
        // A different sign key makes the order fail with "invalid sign". The fixture key is
        // restored right after, so the later requests in this test are signed as before.
        PayRoutes.setSignKey("another-key");
        String toast = createOrderFails("E1", "", false);
        assertEquals(text(Res.string.HG_CREATE_ORDER_SERVICE_ERROR, "invalid sign"), toast);
        PayRoutes.setSignKey(PayFixture.KEY);

        // A 200 answer whose body is not JSON reports "-1", while a 500 reports the HTTP status
        // through the network error text.
        PayFixture.serve("/junk/pay/createOrderAlipay", 200, "<html>busy</html>");
        assertEquals(text(Res.string.HG_CREATE_ORDER_SERVICE_ERROR, "-1"), createOrderFails("E2", "junk/", false));

        PayFixture.serve("/e500/pay/createOrderAlipay", 500, "{\"error\":\"down\"}");
        assertEquals(text(Res.string.HG_NETWORK_ERROR, 500), createOrderFails("E3", "e500/", false));
    }

    @Test
    public void createOrderAnswersMissingFields() throws Exception {
        // An Alipay answer holding only qs counts as a malformed order response.
        PayFixture.serve("/nofield/pay/createOrderAlipay", 200, "{\"qs\":\"q\"}");
        String toast = createOrderFails("E4", "nofield/", false);
        assertEquals(Res.getString(Res.string.HG_ALIPAY_PAY_CREATE_ORDER_RESPONSE_ERROR), toast);

        // WeChat must be installed, or the choice stops at the not-installed toast before any
        // request.
        PayFixture.installWechat(f.host);
        PayFixture.serve("/nofield/pay/createOrderWechat", 200, "{\"requestObj\":{\"appid\":\"wx1\"}}");
        assertEquals(Res.getString(Res.string.HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR),
                createOrderFails("E5", "nofield/", true));
    }

    @Test
    public void confirmOtherStatusAlertsThenFails() {
        PayFixture.serve("/odd/pay/createOrderAlipay", 200, "{\"qs\":\"q\",\"pagePay\":true}");
        PayFixture.serve("/odd/pay/confirmOrderAlipay", 200, "{\"status\":5}");
        // Starting the return page at odd/pay/success makes the SDK confirm the order, and the odd
        // route answers status 5.
        WebView web = f.openPagePay("E6", PayFixture.addition(StubServer.baseUrl() + "odd/", false, false));
        shadowOf(web).getWebViewClient().onPageStarted(web, StubServer.baseUrl() + "odd/pay/success", null);
        f.backFromBridge();
        PayFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(Res.string.HG_CONFIRM_PAY_ERROR, 5), shadowOf(alert).getMessage().toString());
        // So far results holds only init's entry: no pay result is sent until the alert's neutral
        // button is pressed.
        assertEquals(1, f.results.size());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("11 {\"status\":2}", f.waitResult());
    }

    @Test
    public void pollingTimesOutAsUnconfirmedSuccess() {
        // With the last addition flag true, reaching the return page starts polling.
        WebView web = f.openPagePay("E7", PayFixture.addition(StubServer.baseUrl(), false, true));
        shadowOf(web).getWebViewClient().onPageStarted(web, StubServer.baseUrl() + "pay/success", null);
        f.backFromBridge();
        // never paid: 7 polls over 2+3+5+10+15+15 s
        PayFixture.waitFor(() -> f.results.size() > 1, 70000);
        // The 70 s wait bound covers the 50 s of waits noted above. Entry 0 is init's; with no
        // payment ever confirmed, the second entry reports status 1 under "10".
        assertEquals("10 {\"status\":1,\"outTradeNo\":\"E7\"}", f.results.get(1));
    }

    @Test
    public void payInputWithoutPollingFlagOpensPrePay() {
        HGModels.PayInput input = new HGModels.PayInput();
        input.orderId = "E9";
        input.serverUrl = StubServer.baseUrl();
        // Only orderId and serverUrl are set and no callback is given. Without the polling flag,
        // the SDK opens PrePayActivity and has no poll running.
        HGSDK.getInstance().pay(input, null);
        PayFixture.idle();
        assertEquals(PrePayActivity.class.getName(), shadowOf(f.host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HGSDK.getInstance().hasPolling());
    }

    @Test
    public void requestSignOfKnownInput() throws Exception {
        f.pay("E8");
        // The expected signature is fixed for this two-key object, built with b before a.
        assertEquals("c1de34412c6c1650f8a06d9c34612c267aa7e4a1",
                TextUtils.genRequestSign(new JSONObject().put("b", 2).put("a", 1)));
    }
}
