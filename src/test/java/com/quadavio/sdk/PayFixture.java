/*
 * Shared setup and helpers for the pay tests under Robolectric. The constructor starts the local
 * server with the sign key, ends any payment still open and boots a plain host activity. It also
 * routes U8SDK results into results. Robolectric records started intents without launching them,
 * so pay, openBridge and backFromBridge build each next screen from the intent the previous one
 * started, and drive the lifecycle by hand. waitFor polls while idling the main looper, and static
 * helpers register Alipay and WeChat packages and build WeChat's pay-response intent.
 */
package com.quadavio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.quadavio.sdk.activity.BridgeActivity;
import com.quadavio.sdk.activity.PagePayActivity;
import com.quadavio.sdk.activity.PrePayActivity;
import com.quadavio.sdk.utils.Res;
import com.quadavio.stubserver.PayRoutes;
import com.quadavio.stubserver.StubServer;
import com.u8.sdk.HGPay;
import com.u8.sdk.HGUser;
import com.u8.sdk.PayParams;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.u8.sdk.U8SDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The example host's part for the pay tests: U8 host, HGUser, HGPay, stub pay server. */
public class PayFixture {
    /**
     * The server's sign key and the app key in PayParams must be the same value for signatures to
     * match.
     */
    public static final String KEY = "test-sign-key";

    /**
     * Static because the server is shared by every fixture; each path is routed once, so the first
     * code and body given for a path are the ones served.
     */
    private static final Set<String> served = new HashSet<>();

    /**
     * A copy-on-write list lets waitFor read it while callbacks append, without locking.
     */
    public final List<String> results = new CopyOnWriteArrayList<>();
    public Activity host;
    public ActivityController<PrePayActivity> prePay;
    public ActivityController<BridgeActivity> bridge;

    public PayFixture() {
        StubServer.start();
        PayRoutes.setSignKey(KEY);
        HGUser.isUseNewHGSDK = false;
        // a payment a failed test left open
        HGError stale = new HGError();
        stale.type = HGError.Type.NONE;
        HGSDK.getInstance().notifyPaymentFail(stale);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(host);
        // Each result is stored as "code message".
        U8SDK.getInstance().setSDKListener((code, msg) -> results.add(code + " " + msg));
        new HGUser(host);
        // Lets HGUser's posted work run before a test starts.
        idle();
    }

    public static String addition(String url, boolean minor, boolean polling) {
        // Values are inserted into the JSON as they are, without escaping.
        return "{\"asUrl\":\"" + url + "\",\"isMinor\":" + minor + ",\"isPolling\":" + polling + "}";
    }

    /** The game's pay call; opens the pre-pay screen it starts. */
    public PrePayActivity pay(String orderId, String addition) {
        PayParams params = new PayParams();
        params.setWorldID("1");
        params.setOrderID(orderId);
        params.setToken("tok");
        params.setAppKey(KEY);
        params.setAddition(addition);
        new HGPay().pay(params);
        idle();
        // The pre-pay screen is started from the host; Robolectric only records the intent, which
        // is then used to build the screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(intent != null);
        prePay = Robolectric.buildActivity(PrePayActivity.class, intent).setup();
        return prePay.get();
    }

    public PrePayActivity pay(String orderId) {
        return pay(orderId, addition(StubServer.baseUrl(), false, false));
    }

    /** The bridge screen the pre-pay screen starts once the order is created; the pre-pay screen pauses under it. */
    public BridgeActivity openBridge() {
        // The bridge is started only after the order is created, so this waits until pre-pay has
        // started it.
        waitFor(() -> shadowOf(prePay.get()).peekNextStartedActivity() != null);
        bridge = Robolectric.buildActivity(BridgeActivity.class,
                shadowOf(prePay.get()).getNextStartedActivity()).setup();
        // Pauses pre-pay, as Android does when the bridge covers it.
        prePay.pause();
        return bridge.get();
    }

    /** Alipay without the app: the page-pay screen the bridge opens, and its web view. */
    public WebView openPagePay(String orderId, String addition) {
        // A fresh pre-pay screen starts the bridge after the payment-select tap, and the bridge
        // then starts the page-pay screen.
        tap(pay(orderId, addition), Res.id.BTN_PAYMENT_SELECT);
        Intent page = shadowOf(openBridge()).getNextStartedActivity();
        bridge.pause();
        return Robolectric.buildActivity(PagePayActivity.class, page).setup().get().findViewById(Res.id.VIEW_PAGEPAY);
    }

    /** A route of the test's own on the stub server, answering every request with code and body. */
    public static void serve(String path, int code, String body) {
        // Set.add returns false for a path already routed, so a second call leaves the first route
        // in place.
        if (served.add(path)) {
            StubServer.start().route(path, exchange -> {
                StubServer.readBody(exchange);
                StubServer.reply(exchange, code, "application/json", body);
            });
        }
    }

    /** The bridge closed with its result: back to the pre-pay screen. */
    public void backFromBridge() {
        waitFor(() -> bridge.get().isFinishing());
        // Runs the bridge through to destroy, then resumes pre-pay so it can handle the result.
        bridge.pause().stop().destroy();
        prePay.resume();
    }

    public String waitResult() {
        // Skips results starting with "1 " and waits for the latest one with any other code. The
        // space is part of the prefix, so a code such as 10 is not skipped.
        waitFor(() -> !results.isEmpty() && !results.get(results.size() - 1).startsWith("1 "));
        return results.get(results.size() - 1);
    }

    /** A tap as a user makes it (FastActionDetector drops taps closer than 500 ms). */
    public static void tap(Activity activity, int id) {
        try {
            // 510 ms keeps each tap past the 500 ms window.
            Thread.sleep(510);
        } catch (InterruptedException ignored) {
        }
        View view = activity.findViewById(id);
        // A disabled button fails here instead of the test going on.
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    /** An app that opens alipays:// links, as the Alipay app does. */
    public static void installAlipay(Activity activity) {
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("alipays");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(alipay, filter);
    }

    /** WeChat as the SDK accepts it: its package, signature and pay API level. */
    public static void installWechat(Activity activity) throws Exception {
        // The SDK's own expected signature is read by reflection, so the registered package
        // carries a signature that matches it.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The same level is put in the response intent's _mmessage_sdkVersion below.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The intent WeChat opens the game's wxapi.WXPayEntryActivity with after a payment. */
    public static Intent wechatPayResponse(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://pay";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    public static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each round idles, checks the condition, then checks the deadline and sleeps 20 ms. The
        // condition is checked at least once, even when millis is 0.
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
