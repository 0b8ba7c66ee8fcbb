package com.quadavio.example;

import static org.junit.Assert.assertEquals;

import com.u8.sdk.HGUser;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Properties;

/** The start: the example host boots and prints what the plug-ins send to U8SDK.onResult (J1). */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    @Test
    public void bootsAndHGUserReportsItsConfigs() {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (String result : game.results) {
            System.out.println("onResult(" + result.replaceFirst(" ", ", ") + ")");
        }
        assertEquals("1 {\"subChannel\":\"example\",\"networkOptions\":{\"timeout\":15}}", game.results.get(0));

        U8SDK.getInstance().setSDKParams(new SDKParams(new Properties()));
        game.results.clear();
        new HGUser(game);
        ShadowLooper.idleMainLooper();
        assertEquals("1 ", game.results.get(0));
    }
}
