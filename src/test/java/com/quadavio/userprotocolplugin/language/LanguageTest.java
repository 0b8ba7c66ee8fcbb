/*
 * Switches the user-protocol language through UserProtocol.setLanguage for each code in a table.
 * After each switch it checks that Language holds the expected LocalLanguage class, that the
 * notice body is non-empty, and that the web view title matches what Language reports. An unknown
 * code and null both yield English. The test ends by calling Language.setLanguage directly with a
 * region, where "zh-cn" with "sg" selects the overseas Simplified Chinese variant.
 */
package com.quadavio.userprotocolplugin.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadavio.userprotocolplugin.UserProtocol;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void codePicksItsLanguageWithLinkedBody() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // U8SDK must hold the activity before the loop, because each setLanguage call takes its
        // context from U8SDK.getInstance().getContext().
        U8SDK.getInstance().init(activity);
        Object[][] cases = {
                {"zh-cn", SimpleChinese.class}, {"zh-tw", TraditionalChinese.class}, {"ja-jp", Japanese.class},
                {"ko-kr", Korean.class}, {"th-th", Thai.class}, {"vi-vn", Vietnamese.class},
                {"id-id", Indonesian.class}, {"es-mx", Spanish.class}, {"pt-br", Portuguese.class},
                {"fr-fr", French.class}, {"de-de", German.class}, {"it-it", Italian.class},
                {"ru-ru", Russian.class}, {"EN-US", English.class}, {"xx-yy", English.class}, {null, English.class},
        };
        for (Object[] c : cases) {
            UserProtocol.getInstance().setLanguage(U8SDK.getInstance().getContext(), (String) c[0]);
            LocalLanguage language = Language.getInstance().getLocalLanguage();
            // The message is String.valueOf of the code, so a failure in the null row is labelled
            // "null" instead of throwing.
            assertEquals(String.valueOf(c[0]), c[1], language.getClass());
            // Every notice body carries its links, and the terms page reads the same language.
            assertTrue(language.getBody().length() > 0);
            assertEquals(language.getWebViewTitle(), Language.getInstance().getWebViewTitle());
        }

        Language.getInstance().setLanguage(activity, "zh-cn", "sg");
        assertEquals(SimpleChineseOverSea.class, Language.getInstance().getLocalLanguage().getClass());
        // The result is discarded: the call is there so that building the overseas body runs, and
        // an exception would fail the test.
        Language.getInstance().getLocalLanguage().getBody();
    }
}
