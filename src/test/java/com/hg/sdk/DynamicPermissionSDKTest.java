/*
 * Robolectric tests for the DynamicPermissionImpl plug-in as U8SDK hosts it. setUp clears the SDK
 * singletons, runs app creation and the proxy application, builds an activity and records every
 * listener callback in results. start then loads the shipped params with per-test overrides,
 * creates the plug-in and calls onCreate. Each test does setUp, then start, then setData calls,
 * because setData needs the plug-in that start builds. Tests check the outcome through dialogs,
 * ShadowLog lines, SDK fields and the recorded callbacks.
 */
package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.customerservice.CustomerServiceSDK;
import com.quadavio.eventlog.EventLog;
import com.quadavio.marquee.MarqueeSDK;
import com.quadavio.userprotocolplugin.UserProtocol;
import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.language.Language;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webviewcore.WebViewSdk;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DynamicPermissionSDKTest {

    /**
     * JSON payload sent with code 2000 in several tests; its env value is what the NotificationSDK
     * log line and WebViewSdk.getEnv are later compared with.
     */
    static final String ENV = "{\"env\":\"dpstest\"}";

    /**
     * Each listener callback is stored as "code msg", so tests can assert both the content and the
     * order of callbacks by comparing whole lists.
     */
    final List<String> results = new ArrayList<>();
    Activity activity;
    DynamicPermissionImpl plugin;

    @Before
    public void setUp() {
        // Singletons outlive a test in Robolectric: start each test with a fresh host and SDKs.
        for (Class<?> c : new Class<?>[]{U8SDK.class, DynamicPermissionSDK.class, MarqueeSDK.class, CustomerServiceSDK.class}) {
            // Nulling the static "instance" field makes the next getInstance call build a new
            // object instead of reusing one left by an earlier test.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // WebPortalSdk is reset through its hasInit flag rather than an instance field.
        ReflectionHelpers.setStaticField(WebPortalSdk.class, "hasInit", false);
        U8SDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        new DynamicPermissionProxyApplication().onProxyCreate();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Activity-based SDK code reads UnityPlayer.currentActivity, so it must point at this
        // test's activity before init.
        UnityPlayer.currentActivity = activity;
        // The listener is set before init so that no callback raised from init onward is missed.
        U8SDK.getInstance().setSDKListener((code, msg) -> results.add(code + " " + msg));
        U8SDK.getInstance().init(activity);
        // Logs from setup are dropped so that logged() and the empty-log assertions only see what
        // the test itself triggers.
        ShadowLog.clear();
    }

    /** The example host's part: params as shipped but for the given ones, then the plug-in. */
    void start(String... keyValues) throws Exception {
        Properties props = new Properties();
        try (InputStream in = activity.getAssets().open(SDKParams.ASSET)) {
            props.load(in);
        }
        // The protocol pop-up is off unless a test passes "false", so most tests start with no
        // dialog in the way.
        props.setProperty("DISABLE_PROTOCOL", "true");
        // Arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value. A null value removes the key, so
        // ("EventLog_AppID_PR", null) starts without that param.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) {
                props.remove(keyValues[i]);
            } else {
                props.setProperty(keyValues[i], keyValues[i + 1]);
            }
        }
        U8SDK.getInstance().setSDKParams(new SDKParams(props));
        // The plug-in is created after the params are set and before onCreate, which is the order
        // the host uses.
        plugin = new DynamicPermissionImpl(activity);
        U8SDK.getInstance().onCreate();
    }

    /**
     * Starts with the event-log region tag set to "sg"; the customer-service and marquee tests
     * depend on this.
     */
    void sg() throws Exception {
        start("U8_EventLog_RegionTag", "sg");
    }

    static void idle() {
        // Runs the tasks queued on the main looper; posted dialogs and listener callbacks only
        // appear after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // The main looper is drained first so a dialog posted to it is already shown; null means
        // no dialog was shown, which is what disableProtocolTrueSkipsThePopUp asserts.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        // performClick returns true only when the view has a click listener, so this also fails
        // when the button is not wired.
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }

    static boolean logged(String tag, String text) {
        // Matches a substring of any message under the tag, so a message that only contains the
        // text still counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static int unreadReturn() {
        // Returns the query's own return value and ignores the callback; the tests expect 0 once
        // customer service is set up in "sg" and -1 otherwise.
        return CustomerServiceSDK.getInstance().requestCustomerServiceUnreadMessageCount("u1", count -> { });
    }

    static boolean marqueeTakes(String type, String server) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("server", server);
        // True when MarqueeSDK accepts a notice of this type whose "server" attribute is the given
        // value.
        return MarqueeSDK.getInstance().onNoticeArrived(type, attributes, "hello");
    }

    @Test
    public void firstLaunchAsksOnceAndAgreeLogsTheEvent() throws Exception {
        start("DISABLE_PROTOCOL", "false");
        Dialog notice = dialog();
        assertTrue(notice.isShowing());
        click(notice, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM);
        assertFalse(notice.isShowing());
        // The event line carries a bracketed prefix ahead of the event name.
        assertTrue(logged(EventLog.TAG, "[example-app/cn] privacy_agreement_agree_button_click"));

        // A second plug-in instance must not open another notice; the latest dialog is still the
        // first one.
        new DynamicPermissionImpl(activity);
        assertSame(notice, dialog());
    }

    @Test
    public void acceptWithoutEventLogParamsSendsNoEvent() throws Exception {
        // Without EventLog_AppID_PR, agreeing still closes the notice but no EventLog line is
        // written.
        start("DISABLE_PROTOCOL", "false", "EventLog_AppID_PR", null);
        click(dialog(), Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM);
        assertEquals(List.of(), ShadowLog.getLogsForTag(EventLog.TAG));
    }

    @Test
    public void disableProtocolTrueSkipsThePopUp() throws Exception {
        start("DISABLE_PROTOCOL", "true");
        assertNull(dialog());
    }

    @Test
    public void disagreeAsksToConfirmReadAgainReturnsAndExitEndsTheApp() throws Exception {
        start("DISABLE_PROTOCOL", "false");
        // Cancelling the notice opens a confirm dialog; its confirm button returns to the notice,
        // and cancelling the notice again brings the dialog back.
        click(dialog(), Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL);
        click(dialog(), Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM);
        click(dialog(), Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL);

        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission, so it can be installed and later replaced, but it
        // turns System.exit into a SecurityException. The JVM keeps running and the exit status
        // can be read from the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(dialog(), Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL);
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps the exit block from leaking into
            // later tests.
            System.setSecurityManager(previous);
        }
        // The activity is finished before exit is called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void envInitsEverySdkAndCustomerServiceInSg() throws Exception {
        sg();
        plugin.setData(2000, ENV);

        assertTrue(logged("NotificationSDK", "init env: dpstest, region: sg"));
        MarqueeSDK.getInstance().subscribeMarqueeNotice("world", "", new HashMap<>(), (name, content) -> { });
        // Subscribing directly to MarqueeSDK shows it is ready after 2000: a "world" notice for
        // any server is accepted.
        assertTrue(marqueeTakes("world", "s1"));
        assertEquals("dpstest", WebViewSdk.getEnv());
        assertTrue(WebViewSdk.isInit);
        assertEquals(RuntimeEnvironment.getApplication(), BulletinSdk.application);
        assertTrue(BulletinSdk.hasInit);
        assertTrue(logged("HGWebView", "[portal] preload: "));
        // In "sg" the unread query returns 0.
        assertEquals(0, unreadReturn());
    }

    @Test
    public void outsideSgCustomerServiceIsNotSetUpAndCodes6And1003GetNoReply() throws Exception {
        // With no overrides the region tag is the shipped one, and customer service is not set up,
        // so the query returns -1.
        start();
        plugin.setData(2000, ENV);
        assertEquals(-1, unreadReturn());

        // Codes 6 and 1003 show no alert dialog and raise no callback when customer service is not
        // set up.
        plugin.setData(6, "{\"clientVersion\":\"1.0\",\"userId\":\"u1\"}");
        plugin.setData(1003, "{\"userId\":\"u1\"}");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(), results);
    }

    @Test
    public void languageTokenAndServerReachTheirSdks() throws Exception {
        sg();
        plugin.setData(2000, ENV);
        plugin.setData(2001, "{\"language\":\"ko-kr\"}");
        plugin.setData(2002, "{\"token\":\"tk1\"}");
        // Code 42 carries the server; the portal log line shows language, server and token joined
        // in one query string.
        plugin.setData(42, "{\"server\":\"s9\"}");

        // These values are not exposed, so they are read by reflection.
        assertEquals("ko-kr", ReflectionHelpers.getField(MarqueeSDK.getInstance(), "language"));
        assertEquals("ko-kr", Language.getInstance().getLocalLanguage().getLanguageCode());
        assertEquals("ko-kr", WebViewSdk.getLan());
        assertEquals("ko-kr", BulletinSdk.language);
        assertEquals("ko-kr", ReflectionHelpers.getField(CustomerServiceSDK.getInstance(), "language"));
        assertEquals("tk1", BulletinSdk.token);
        assertEquals("tk1", ReflectionHelpers.getField(UserProtocol.getInstance(), "token"));
        assertEquals("s9", BulletinSdk.server);
        assertTrue(logged("HGWebView", "lang=ko-kr&server=s9&token=tk1"));
    }

    @Test
    public void marqueeMessagesOfASubscribedTypeComeBackOn54Code11() throws Exception {
        start();
        plugin.setData(2000, ENV);
        // The filter makes the subscription take only notices whose server is "s1".
        plugin.setData(39, "{\"type\":\"world\",\"filter\":{\"server\":\"s1\"}}");

        assertTrue(marqueeTakes("world", "s1"));
        assertFalse(marqueeTakes("world", "s2"));
        idle();
        // Only the accepted "s1" notice is reported, as code 54 with inner code 11 carrying the
        // type and text.
        assertEquals(List.of("54 {\"code\":11,\"msg\":{\"type\":\"world\",\"msg\":\"hello\"}}"), results);

        // Code 40 unsubscribes the type, after which even the matching "s1" notice is refused.
        plugin.setData(40, "{\"type\":\"world\"}");
        assertFalse(marqueeTakes("world", "s1"));
    }

    @Test
    public void gameProtocolPageStatusesComeBackOn54Code12() throws Exception {
        start();
        // The three steps (open "terms", close its page, ask for the unknown "nope") each add one
        // code 12 callback, with inner codes 1, 0 and 2 in that order.
        plugin.setData(41, "{\"type\":\"terms\"}");
        click(dialog(), Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE);
        plugin.setData(41, "{\"type\":\"nope\"}");
        idle();
        assertEquals(List.of("54 {\"code\":12,\"msg\":{\"code\":1}}", "54 {\"code\":12,\"msg\":{\"code\":0}}",
                "54 {\"code\":12,\"msg\":{\"code\":2}}"), results);
    }

    @Test
    public void aMissingRequiredKeyIsLoggedAndNothingIsForwarded() throws Exception {
        sg();
        // An env payload without "env" leaves customer service unset, so the query still returns
        // -1.
        plugin.setData(2000, "{}");
        assertEquals(-1, unreadReturn());

        plugin.setData(2000, ENV);
        // Code 39 without "filter" and code 6 without "clientVersion" are refused: an error is
        // logged and no dialog, subscription or callback follows.
        plugin.setData(39, "{\"type\":\"world\"}");
        plugin.setData(6, "{\"userId\":\"u1\"}");
        idle();
        assertFalse(marqueeTakes("world", "s1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(logged("HG_PermissionRequest", "forward setData with #error"));
        assertEquals(List.of(), results);
    }

    @Test
    public void customerServiceUnreadCountDownloadHooksAndGetData() throws Exception {
        sg();
        plugin.setData(2000, ENV);
        // The agent writes twice to u1 and once to r2; the query asks by roleId first.
        CustomerServiceSDK.getInstance().onAgentMessageArrived("u1", "hi");
        CustomerServiceSDK.getInstance().onAgentMessageArrived("u1", "still there?");
        CustomerServiceSDK.getInstance().onAgentMessageArrived("r2", "hello");
        // userId only gives u1's two messages, so the count is 2. With roleId r2 as well, r2 is
        // used and the count is 1.
        plugin.setData(1003, "{\"userId\":\"u1\"}");
        plugin.setData(1003, "{\"roleId\":\"r2\",\"userId\":\"u1\"}");
        // Code 6 opens an alert whose text lists the version, nickname, server, uid and the last
        // agent message.
        plugin.setData(6, "{\"clientVersion\":\"1.2\",\"userId\":\"u1\",\"serverName\":\"s1\",\"roleName\":\"Ann\"}");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        assertTrue(shown, shown.contains("game_version: 1.2\nnickname: Ann") && shown.contains("server_id: s1\nuid: u1")
                && shown.contains("agent: still there?"));
        // The positive button answers with code 54 and inner code 13, code 0; afterwards u1's
        // unread count reads 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        plugin.setData(1003, "{\"userId\":\"u1\"}");
        idle();
        String count = "54 {\"code\":1003,\"msg\":{\"code\":0,\"msg\":{\"count\":";
        assertEquals(List.of(count + "2}}}", count + "1}}}", "54 {\"code\":13,\"msg\":{\"code\":0}}",
                count + "0}}}"), results);

        // getData answers "TRUE" for 10 and "NOT_IMPL" for 11.
        assertEquals("TRUE", plugin.getData(10, null));
        assertEquals("NOT_IMPL", plugin.getData(11, null));
        assertTrue(logged("HGDownloadSDK", "app create"));
        // The download hooks log on creation and on the host's onDestroy.
        U8SDK.getInstance().onDestroy();
        assertTrue(logged("HGDownloadSDK", "app destroy"));
    }

    @Test
    public void unreadCountFailuresAnswerWithCode1() throws Exception {
        sg();
        // Not set up yet: the query returns non-zero.
        plugin.setData(1003, "{\"userId\":\"u1\"}");
        plugin.setData(2000, ENV);
        // No user id at all: the query throws.
        plugin.setData(1003, "not json");
        idle();
        // Both failures answer code 1: the first with errorCode 0, the one with unreadable JSON
        // with errorCode -1.
        assertEquals(List.of("54 {\"code\":1003,\"msg\":{\"code\":1,\"msg\":{\"errorCode\":0}}}",
                "54 {\"code\":1003,\"msg\":{\"code\":1,\"msg\":{\"errorCode\":-1}}}"), results);
    }
}
