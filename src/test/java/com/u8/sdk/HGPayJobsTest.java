/*
 * Robolectric tests of the payment paths that end a pay call, run through PayFixture against the
 * stub pay server: the choice screen, the Alipay app, page pay, Huabei, WeChat, polling and each
 * way to cancel. A pay call opens PrePayActivity, the chosen method continues in BridgeActivity,
 * and backFromBridge lets the outcome reach the listener. waitResult then returns the "10" or "11"
 * string each test checks. The server's order state is changed with PayRoutes.markPaid.
 */
package com.u8.sdk;

import static com.quadavio.sdk.PayFixture.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quadavio.example.wxapi.WXPayEntryActivity;
import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.PayFixture;
import com.quadavio.sdk.activity.BridgeActivity;
import com.quadavio.sdk.activity.PrePayActivity;
import com.quadavio.sdk.utils.Res;
import com.quadavio.stubserver.PayRoutes;
import com.quadavio.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HGPayJobsTest {
    private PayFixture f;

    @Before
    public void setUp() {
        f = new PayFixture();
    }

    @Test
    public void initReportsExtConfigs() {
        // The fixture's init sends the first result, code 1, carrying the ext config.
        assertEquals("1 {\"subChannel\":\"example\",\"networkOptions\":{\"timeout\":15}}", f.results.get(0));
    }

    @Test
    public void choiceFlagsMinorAndBusy() {
        // The second addition flag hides the Huabei button and its flag. Alipay starts selected,
        // and tapping WeChat moves the selection to it.
        PrePayActivity pre = f.pay("A2", PayFixture.addition(StubServer.baseUrl(), true, false));
        assertEquals(View.GONE, pre.findViewById(Res.id.BTN_HUABEI).getVisibility());
        assertEquals(View.GONE, pre.findViewById(Res.id.FLAG_HUABEI).getVisibility());
        ImageView wechat = pre.findViewById(Res.id.FLAG_WECHAT);
        ImageView alipay = pre.findViewById(Res.id.FLAG_ALIPAY);
        assertEquals(Res.draw.ITEM_SELECT_YES, shadowOf(alipay.getDrawable()).getCreatedFromResId());
        tap(pre, Res.id.BTN_WECHAT);
        assertEquals(Res.draw.ITEM_SELECT_YES, shadowOf(wechat.getDrawable()).getCreatedFromResId());
        assertEquals(Res.draw.ITEM_SELECT_NO, shadowOf(alipay.getDrawable()).getCreatedFromResId());

        PayParams again = new PayParams();
        again.setOrderID("A2b");
        again.setAddition(PayFixture.addition(StubServer.baseUrl(), false, false));
        // A second pay while the choice screen is open starts no activity and adds no result, so
        // results still holds only init's entry.
        new HGPay().pay(again);
        PayFixture.idle();
        assertNull(shadowOf(f.host).getNextStartedActivity());
        assertEquals(1, f.results.size());

        // A fresh fixture paying without that flag shows the Huabei button.
        PrePayActivity adult = new PayFixture().pay("A2c");
        assertEquals(View.VISIBLE, adult.findViewById(Res.id.BTN_HUABEI).getVisibility());
    }

    @Test
    public void alipayAppAnswerEndsPayment() {
        PayFixture.installAlipay(f.host);
        // With Alipay installed, confirming reaches the bridge with order info for
        // alipay.trade.app.pay carrying out_trade_no A3.
        tap(f.pay("A3"), Res.id.BTN_PAYMENT_SELECT);
        f.openBridge();
        assertTrue(BridgeContext.getInstance().input.alipayOrderInfo.startsWith("method=alipay.trade.app.pay&out_trade_no=A3"));
        PayFixture.waitFor(() -> BridgeContext.getInstance().output.alipayResult != null);
        String status = BridgeContext.getInstance().output.alipayResult.getResultStatus();
        f.backFromBridge();
        // PayTask answers at once under Robolectric (no Alipay app behind the scheme)
        assertEquals("11 {\"status\":2}", f.waitResult());
        // The toast formats the result status the bridge received into the Alipay internal error
        // text.
        assertEquals(String.format(Res.getString(Res.string.HG_ALIPAY_INTERNAL_ERROR), status),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePayReturnPageConfirmsPaidOrder() throws Exception {
        WebView web = f.openPagePay("A4", PayFixture.addition(StubServer.baseUrl(), false, false));
        String url = shadowOf(web).getLastLoadedUrl();
        // A plain Alipay order loads the gateway page with pcredit=0.
        assertTrue(url, url.startsWith("https://openapi.alipay.com/gateway.do?method=alipay.trade.page.pay&out_trade_no=A4&pcredit=0"));
        // Offset 11 is the length of "return_url=", so the substring is its value up to the end of
        // the URL. This works only while return_url is the last parameter.
        String returnUrl = URLDecoder.decode(url.substring(url.indexOf("return_url=") + 11), "UTF-8");
        assertEquals(StubServer.baseUrl() + "pay/success", returnUrl);
        // the success path on another host is not the pay server's return page
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/pay/success", null);
        assertFalse(((android.app.Activity) web.getContext()).isFinishing());
        // Once A4 is marked paid, reaching the real return page confirms it, and the result is
        // "10" with status 0.
        PayRoutes.markPaid("A4");
        shadowOf(web).getWebViewClient().onPageStarted(web, returnUrl, null);
        f.backFromBridge();
        assertEquals("10 {\"status\":0,\"outTradeNo\":\"A4\"}", f.waitResult());
    }

    @Test
    public void pagePayClosedThenPaidButtonUnconfirmed() throws Exception {
        WebView web = f.openPagePay("A4b", PayFixture.addition(StubServer.baseUrl(), false, false));
        // a page result that is neither paid nor cancelled leaves the choice to the user
        web.getContext().sendBroadcast(new Intent("alipage_pay").putExtra("result", "4000")
                .setPackage(web.getContext().getPackageName()));
        // A short sleep and a looper idle let the broadcast reach the page before the bridge is
        // checked.
        Thread.sleep(300);
        PayFixture.idle();
        assertFalse(f.bridge.get().isFinishing());
        // Closing the page shows the retry layout. Its select button ends the pay with "10" status
        // 1 rather than the confirmed status 0.
        tap((android.app.Activity) web.getContext(), Res.id.BTN_PAYPAGE_CLOSE);
        assertEquals(View.VISIBLE, f.bridge.get().findViewById(Res.id.LL_PAYMENT_RETRY).getVisibility());
        tap(f.bridge.get(), Res.id.BTN_PAYMENT_RETRY_SELECT);
        f.backFromBridge();
        assertEquals("10 {\"status\":1,\"outTradeNo\":\"A4b\"}", f.waitResult());
    }

    @Test
    public void huabeiNeedsAlipayAppThenPcredit() {
        PrePayActivity pre = f.pay("A5");
        // Huabei needs the Alipay app: without it a toast appears and no activity starts.
        tap(pre, Res.id.BTN_HUABEI);
        tap(pre, Res.id.BTN_PAYMENT_SELECT);
        assertEquals("未安装支付宝客户端，无法使用花呗支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pre).getNextStartedActivity());

        // After install, the same selection reaches the bridge as HUABEI with pcredit=1 in the
        // order info, and the pay ends with an "11" result.
        PayFixture.installAlipay(pre);
        tap(pre, Res.id.BTN_PAYMENT_SELECT);
        f.openBridge();
        assertEquals(BridgeContext.PayType.HUABEI, BridgeContext.getInstance().input.payType);
        assertTrue(BridgeContext.getInstance().input.huabeiOrderInfo.contains("&pcredit=1&"));
        f.backFromBridge();
        assertTrue(f.waitResult().startsWith("11 "));
    }

    @Test
    public void wechatNotInstalledThenPaysThroughEntryActivity() throws Exception {
        PrePayActivity pre = f.pay("W6");
        tap(pre, Res.id.BTN_WECHAT);
        tap(pre, Res.id.BTN_PAYMENT_SELECT);
        // Without WeChat installed, the selection stops at the not-installed toast.
        assertEquals(Res.getString(Res.string.HG_WECHAT_NOT_INSTALLED), ShadowToast.getTextOfLatestToast());

        PayFixture.installWechat(pre);
        tap(pre, Res.id.BTN_PAYMENT_SELECT);
        BridgeActivity bridge = f.openBridge();
        // The stub server's prepay id here is "wx" followed by the order id.
        assertEquals("wxW6", BridgeContext.getInstance().input.wechatPayReq.prepayId);
        // The bridge stays open waiting for WeChat's reply. Building WXPayEntryActivity with
        // response code 0 after markPaid delivers that reply, and the order confirms as paid.
        assertFalse(bridge.isFinishing());
        PayRoutes.markPaid("W6");
        Robolectric.buildActivity(WXPayEntryActivity.class, PayFixture.wechatPayResponse(0)).setup();
        f.backFromBridge();
        assertEquals("10 {\"status\":0,\"outTradeNo\":\"W6\"}", f.waitResult());
    }

    @Test
    public void pollingConfirmsOnceOrderIsPaid() throws Exception {
        WebView web = f.openPagePay("A7", PayFixture.addition(StubServer.baseUrl(), false, true));
        shadowOf(web).getWebViewClient().onPageStarted(web, StubServer.baseUrl() + "pay/success", null);
        f.backFromBridge();
        // unpaid: the first answer (status 2) makes the poll wait 2 s and ask again
        Thread.sleep(1000);
        PayFixture.idle();
        // One second into the two-second wait, the last result is still init's "1". Marking A7
        // paid lets the next poll confirm it.
        assertTrue(f.results.toString(), f.results.get(f.results.size() - 1).startsWith("1 "));
        PayRoutes.markPaid("A7");
        assertEquals("10 {\"status\":0,\"outTradeNo\":\"A7\"}", f.waitResult());
    }

    @Test
    public void cancelBackAndClose() {
        // The cancel button ends with status 1 and shows the user-canceled toast.
        tap(f.pay("C1"), Res.id.BTN_PAYMENT_CANCEL);
        assertEquals("11 {\"status\":1}", f.waitResult());
        assertEquals(Res.getString(Res.string.HG_PAY_USER_CANCELED), ShadowToast.getTextOfLatestToast());

        f.results.clear();
        // Back on the choice screen cancels the same way.
        f.pay("C2").onBackPressed();
        assertEquals("11 {\"status\":1}", f.waitResult());

        f.results.clear();
        f.pay("C3");
        // Destroying the choice screen also cancels, once the main looper has run for 30 ms.
        f.prePay.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals("11 {\"status\":1}", f.waitResult());

        f.results.clear();
        WebView web = f.openPagePay("C4", PayFixture.addition(StubServer.baseUrl(), false, false));
        ((android.app.Activity) web.getContext()).onBackPressed();
        // Back on the page pay brings up the retry layout, whose cancel button ends with status 1.
        tap(f.bridge.get(), Res.id.BTN_PAYMENT_RETRY_CANCEL);
        f.backFromBridge();
        assertEquals("11 {\"status\":1}", f.waitResult());
    }
}
