/*
 * Robolectric tests for HGPushImpl under U8SDK. Each test controls whether POST_NOTIFICATIONS is
 * granted and, in one case, SDK_INT. It then sends code 2000 and checks three things: JPush badge
 * broadcasts, permission requests recorded by the activity's shadow, and "HGPUSH" log lines that
 * start with "registeer". setUp resets the U8SDK and HGPushSDK singletons and builds the push
 * plug-in after init, so every test starts with no badge or registration history.
 */
package com.hg.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.u8.sdk.U8SDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class HGPushImplTest {

    /**
     * Used both to grant or deny the permission and to compare with what was requested.
     */
    private static final String[] NOTIF = {Manifest.permission.POST_NOTIFICATIONS};

    private Application app;
    private Activity activity;
    private HGPushImpl push;

    @Before
    public void setUp() {
        // Singletons outlive a test in Robolectric: start each test with a fresh host and push SDK.
        ReflectionHelpers.setStaticField(U8SDK.class, "instance", null);
        ReflectionHelpers.setStaticField(HGPushSDK.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        U8SDK.getInstance().onAppCreate(app);
        new HGPushProxyApplication().onProxyCreate();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(activity);
        push = new HGPushImpl(activity);
        // Logs are cleared so registrations() counts only lines from the test's own calls.
        ShadowLog.clear();
    }

    @Test
    public void envInitsJPushAndEachResumeClearsTheBadge() {
        shadowOf(app).grantPermissions(NOTIF);
        // With the permission granted, env starts JPush without any permission request and
        // broadcasts a badge of 0.
        push.setData(2000, "{\"env\":\"prod\"}");

        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of(0), badges());

        // A badge set to 3 is cleared by the next onResume, so the broadcasts read 0, 3, 0.
        JPushInterface.setBadgeNumber(app, 3);
        U8SDK.getInstance().onResume();
        assertEquals(List.of(0, 3, 0), badges());
        assertEquals("NOT_IMPL", push.getData(1000, null));
    }

    @Test
    public void notGrantedOnApi33AsksWith1001AndOnlyTheGrantRegisters() {
        shadowOf(app).denyPermissions(NOTIF);
        // On Robolectric's default SDK level a denied permission is requested with code 1001; one
        // registeer line is already logged before any answer.
        push.setData(2000, "{}");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(NOTIF, request.requestedPermissions);
        assertEquals(1, registrations().size());

        // A denial, an empty result array and a grant under another request code each leave the
        // count at one.
        U8SDK.getInstance().onRequestPermissionResult(1001, NOTIF, new int[]{PackageManager.PERMISSION_DENIED});
        U8SDK.getInstance().onRequestPermissionResult(1001, NOTIF, new int[0]);
        U8SDK.getInstance().onRequestPermissionResult(7, NOTIF, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, registrations().size());

        // Only a grant answering request 1001 logs a second registeer line, which ends with the
        // JPush registration ID.
        U8SDK.getInstance().onRequestPermissionResult(1001, NOTIF, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, registrations().size());
        assertTrue(registrations().get(1).endsWith(JPushInterface.getRegistrationID(app)));
    }

    @Test
    public void olderApiAsksNothing() {
        shadowOf(app).denyPermissions(NOTIF);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 32 makes the plug-in skip the request; the old value is restored in finally so
        // later tests see the default level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            push.setData(2000, "{}");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Without a request, two registeer lines are logged straight away.
        assertEquals(2, registrations().size());
    }

    @Test
    public void resumeBeforeEnvLeavesTheBadgeAlone() {
        // Before env, neither onResume nor code 1 sends a badge broadcast, so only the test's own
        // 4 is recorded.
        JPushInterface.setBadgeNumber(app, 4);
        U8SDK.getInstance().onResume();
        push.setData(1, "{}");
        U8SDK.getInstance().onResume();
        assertEquals(List.of(4), badges());
    }

    /**
     * Collects badge values from every JPush badge broadcast in send order; -1 marks a broadcast
     * with no "badge_count" extra.
     */
    private List<Integer> badges() {
        List<Integer> badges = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (JPushInterface.ACTION_BADGE_COUNT_UPDATE.equals(intent.getAction())) {
                badges.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return badges;
    }

    /**
     * Keeps only HGPUSH messages that start with "registeer", in log order.
     */
    private List<String> registrations() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HGPUSH")) {
            if (item.msg.startsWith("registeer")) {
                logs.add(item.msg);
            }
        }
        return logs;
    }
}
