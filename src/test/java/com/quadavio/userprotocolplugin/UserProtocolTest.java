/*
 * Drives the user-protocol dialogs under Robolectric and records what the game is told. The
 * notice, confirm and terms flows report through ProtocolResult into results, and the
 * game-protocol web page reports through ProtocolListener into statuses. Helpers idle the main
 * looper, take the latest dialog and reach its views by resource id or by child position. Page
 * loads are never served: load errors and finishes are driven by calling the web view client
 * directly.
 */
package com.quadavio.userprotocolplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;
import com.quadavio.userprotocolplugin.language.Language;
import com.quadavio.userprotocolplugin.view.UserWebViewLayout;
import com.u8.sdk.U8SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserProtocolTest {

    /**
     * The base URL the tests expect before "<language>/<name>.html".
     */
    private static final String PAGES = "http://127.0.0.1:18080/protocol/";

    private Activity activity;
    /**
     * Both lists keep callbacks in call order, so each can be compared whole with List.of.
     */
    private final List<String> results = new ArrayList<>();
    private final List<Integer> statuses = new ArrayList<>();

    private final ProtocolResult result = new ProtocolResult() {
        @Override
        public void Accept() {
            results.add("Accept");
        }

        @Override
        public void Exit() {
            results.add("Exit");
        }
    };

    private final ProtocolListener listener = new ProtocolListener() {
        @Override
        public void status(int i) {
            statuses.add(i);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(activity);
        // English, so the labels match the asserted strings; one test switches to ja-jp.
        UserProtocol.getInstance().setLanguage(U8SDK.getInstance().getContext(), "en-us");
    }

    @After
    public void tearDown() {
        // The terms page's spinner runs a timer until the page closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
        }
    }

    private Dialog latest() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing keeps a closed dialog from passing as the next one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String label(Dialog dialog, int buttonId) {
        // Each button is a ViewGroup whose first child is the TextView holding its label.
        return ((TextView) ((ViewGroup) dialog.findViewById(buttonId)).getChildAt(0)).getText().toString();
    }

    private void click(Dialog dialog, int id) {
        // performClick returns true only if a click listener ran, so a button with no listener
        // fails here.
        assertTrue(dialog.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private WebView webView(Dialog dialog) {
        return dialog.findViewById(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW);
    }

    private UserWebViewLayout page(Dialog dialog) {
        // The first child of the dialog's content view is the page layout.
        return (UserWebViewLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void agreeCallsAcceptAndIsNotAskedAgain() {
        UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), result);
        Dialog notice = latest();
        TextView title = notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_TITLE);
        assertEquals("GAME PRIVACY POLICY NOTICE", title.getText().toString());
        assertEquals("Continue", label(notice, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM));
        click(notice, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM);
        assertFalse(notice.isShowing());
        assertEquals(List.of("Accept"), results);

        UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), result);
        ShadowLooper.idleMainLooper();
        // No new dialog is shown and no second Accept is reported, because the earlier agreement
        // is remembered.
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertEquals(List.of("Accept"), results);
    }

    @Test
    public void disagreeThenReadAgainShowsNoticeAndExitCallsExit() {
        UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), result);
        // Cancel on the notice opens a confirm dialog; its confirm button ("Read Again") brings
        // the notice back.
        click(latest(), Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL);
        Dialog confirm = latest();
        assertEquals("Read Again", label(confirm, Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM));
        click(confirm, Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM);
        assertFalse(confirm.isShowing());
        Dialog notice = latest();
        assertEquals("Disagree", label(notice, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL));
        assertTrue(results.isEmpty());

        click(notice, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL);
        // Cancel on the confirm dialog reports Exit, and nothing is remembered.
        click(latest(), Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL);
        assertEquals(List.of("Exit"), results);
        // Not accepted: the next launch asks again.
        UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), result);
        assertEquals("Continue", label(latest(), Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM));
    }

    @Test
    public void noticeLinkOpensItsUrlInTheTermsPage() {
        UserProtocol.getInstance().setLanguage(U8SDK.getInstance().getContext(), "ja-jp");
        UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), result);
        Dialog notice = latest();
        TextView text = notice.findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE);
        // The notice text is Spanned with two links; the first opens the terms page in the current
        // language.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Dialog page = latest();
        assertEquals(PAGES + "ja-jp/terms.html", shadowOf(webView(page)).getLastLoadedUrl());
        // The terms page opens over the notice, which stays open.
        assertTrue(notice.isShowing());
    }

    @Test
    public void gameProtocolReportsOpenedAndClosed() {
        // The token's space is sent as %20; the asserted channel 1001 is what getCurrChannel gives
        // here.
        UserProtocol.getInstance().setU8Info("tok en", U8SDK.getInstance().getCurrChannel());
        UserProtocol.getInstance().showGameProtocol(U8SDK.getInstance().getContext(), "privacy", listener);
        Dialog page = latest();
        assertEquals(PAGES + "en-us/privacy.html?token=tok%20en&channel=1001", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(List.of(UserProtocol.STATUS_OPENED), statuses);

        // Return goes back while the page has history, then closes.
        ShadowWebView web = shadowOf(webView(page));
        web.setCanGoBack(true);
        // Found by position: the page layout's first child, then its first child, then that view's
        // first child.
        View returnButton = ((ViewGroup) ((ViewGroup) page(page).getChildAt(0)).getChildAt(0)).getChildAt(0);
        returnButton.performClick();
        ShadowLooper.idleMainLooper();
        // While the page has history, return calls goBack once and the dialog stays open.
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(page.isShowing());
        web.setCanGoBack(false);
        returnButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isShowing());
        assertEquals(List.of(UserProtocol.STATUS_OPENED, UserProtocol.STATUS_CLOSED), statuses);

        UserProtocol.getInstance().showGameProtocol(U8SDK.getInstance().getContext(), "terms", listener);
        click(latest(), Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE);
        // Opened, closed, opened, closed: four statuses, the last being closed.
        assertEquals(4, statuses.size());
        assertEquals(UserProtocol.STATUS_CLOSED, (int) statuses.get(3));

        statuses.clear();
        // An unknown page name reports only load failed, with no opened status.
        UserProtocol.getInstance().showGameProtocol(U8SDK.getInstance().getContext(), "nope", listener);
        assertEquals(List.of(UserProtocol.STATUS_LOAD_FAILED), statuses);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void loadErrorShowsErrorViewAndRefreshLoadsAgain() {
        UserProtocol.getInstance().showGameProtocol(U8SDK.getInstance().getContext(), "terms", listener);
        Dialog dialog = latest();
        UserWebViewLayout page = page(dialog);
        WebView web = webView(dialog);
        // The error is reported before onPageFinished; after both, the error view shows and the
        // web view and spinner are hidden.
        web.getWebViewClient().onReceivedError(web, -2, "host lookup", PAGES);
        web.getWebViewClient().onPageFinished(web, PAGES);
        assertEquals(View.VISIBLE, page.getNetworkErrorView().getVisibility());
        // the page's text sizes follow the screen's long side
        assertEquals(Util.getWidth(activity, 0.017), ((TextView) page.getNetworkErrorView().getChildAt(1)).getTextSize(), 1f);
        assertEquals(View.INVISIBLE, page.getLoadingView().getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(List.of(UserProtocol.STATUS_OPENED, UserProtocol.STATUS_LOAD_FAILED), statuses);

        // Refresh hides the error view, shows the spinner and reloads once. A finish with no error
        // then shows the web view again.
        assertTrue(page.getRefreshButton().performClick());
        assertEquals(View.INVISIBLE, page.getNetworkErrorView().getVisibility());
        assertEquals(View.VISIBLE, page.getLoadingView().getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        web.getWebViewClient().onPageFinished(web, PAGES);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, page.getLoadingView().getVisibility());
    }
}
