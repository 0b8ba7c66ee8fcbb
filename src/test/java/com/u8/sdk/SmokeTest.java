package com.u8.sdk;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(a);
        assertNotNull(U8SDK.getInstance().getApplication());
        assertEquals("com.quadavio.example", a.getPackageName());
    }
}
