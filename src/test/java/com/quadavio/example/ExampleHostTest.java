/*
 * Runs the example host against the local update server and checks the two things the game
 * receives: the U8SDK result callbacks and the update-check result. The test publishes a
 * full-package answer for the host's app code and writes the server URL into the app's manifest
 * metadata. It then builds the activity and drains the main looper so posted callbacks reach
 * game.results before they are read. The update result arrives separately on game.updates and is
 * awaited with a timeout.
 */
package com.quadavio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quadavio.gameupdate.model.LatestGameUpdateResult;
import com.quadavio.stubserver.StubServer;
import com.quadavio.stubserver.UpdateRoutes;
import com.u8.sdk.HGUser;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The start: brings up the update server from stubs/ with a full package for the example, boots the
 * example host and prints what the game hears: U8SDK.onResult calls and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    /**
     * The published answer: action 1, update_type 0 and version "2.0.0", which the test reads back
     * as the target version.
     */
    private static final String FULL_PACKAGE = "{\"action\":1,\"state\":0,\"update_type\":0,\"version\":\"2.0.0\","
            + "\"update_info\":{\"package\":{\"file_id\":1,\"url\":\"http://127.0.0.1/example.apk\","
            + "\"package_size\":\"1048576\",\"md5\":\"0123456789abcdef\",\"sub_channel\":\"example\"}}}";

    @Test
    public void bootsAndHGUserReportsItsConfigs() throws Exception {
        StubServer.start();
        UpdateRoutes.publish(ExampleActivity.APP_CODE, FULL_PACKAGE);
        // The update server URL setting follows the stub server's port setting.
        Application app = RuntimeEnvironment.getApplication();
        // This is done before the activity is built at the buildActivity call, so the value is in
        // place when the host starts up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("hgUpdateServerUrl", StubServer.baseUrl());

        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (String result : game.results) {
            // Each result is stored as "code message"; replacing the first space prints it as the
            // call's two arguments, e.g. "1 {...}" becomes "onResult(1, {...})".
            System.out.println("onResult(" + result.replaceFirst(" ", ", ") + ")");
        }
        // poll returns null if no update result arrives within 15 seconds.
        LatestGameUpdateResult update = game.updates.poll(15, TimeUnit.SECONDS);
        System.out.println("update: " + update);
        assertEquals("1 {\"subChannel\":\"example\",\"networkOptions\":{\"timeout\":15}}", game.results.get(0));
        assertTrue(update.getSuccess());
        assertEquals("2.0.0", update.getUpdateInfo().getTargetVersion());

        // With empty SDK params, a new HGUser reports code 1 with an empty message, "1 ", in
        // contrast to the config JSON it reported at boot.
        U8SDK.getInstance().setSDKParams(new SDKParams(new Properties()));
        game.results.clear();
        new HGUser(game);
        ShadowLooper.idleMainLooper();
        assertEquals("1 ", game.results.get(0));
    }
}
