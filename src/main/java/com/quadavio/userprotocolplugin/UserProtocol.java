/*
 * Drives the first-launch consent flow and the web pages it links to, from one lazily made shared
 * instance. Each public entry that takes a context first runs init, which loads the config asset
 * and picks a language from the device locale if none is set yet. start checks the stored
 * acceptance flag and otherwise shows the notice. Disagree leads to the confirm-exit dialog, whose
 * Read Again reopens the notice and whose Exit calls back Exit. Notice links and game protocol
 * pages both open through showWebPage, which reports opened, failed and closed to an optional
 * listener.
 */
package com.quadavio.userprotocolplugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavio.userprotocolplugin.common.ConfigLoader;
import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;
import com.quadavio.userprotocolplugin.language.ClickSpan;
import com.quadavio.userprotocolplugin.language.Language;
import com.quadavio.userprotocolplugin.language.LocalLanguage;
import com.quadavio.userprotocolplugin.view.UserConfirmExitLayout;
import com.quadavio.userprotocolplugin.view.UserNoticeLayout;
import com.quadavio.userprotocolplugin.view.UserWebViewLayout;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The user protocol plug-in: the first-launch privacy notice with its confirm-exit notice, and the
 * terms pages, in the language set with setLanguage (the device's until then).
 */
public class UserProtocol {

    private static final String TAG = "UserProtocol";

    /**
     * Kept with Util.PreferencesTools once the notice has been accepted on this device.
     */
    private static final String KEY_ACCEPTED = "hg_user_protocol_accepted";

    /**
     * The status codes a game protocol page reports through ProtocolListener.status.
     */
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_OPENED = 1;
    public static final int STATUS_LOAD_FAILED = 2;

    /**
     * Created by the first getInstance call and kept for the process; configLoader, token and
     * channel live on it.
     */
    private static UserProtocol instance;

    /**
     * Loaded by init only while null, so if the asset could not be read the load is tried again on
     * each later call.
     */
    private ConfigLoader configLoader;
    /**
     * Starts empty and setU8Info maps null to empty, so the token query parameter is always added,
     * possibly blank.
     */
    private String token = "";
    /**
     * Zero until setU8Info is called, and then sent as channel=0.
     */
    private int channel;

    public static UserProtocol getInstance() {
        if (instance == null) {
            instance = new UserProtocol();
        }
        return instance;
    }

    /**
     * Null until one of the calls with a context has read the config asset, or when it is missing.
     */
    public ConfigLoader getConfigLoader() {
        return configLoader;
    }

    private void init(Context context) {
        Res.initIfNot(context);
        // The config must be loaded before getRegion is read for the default language below.
        if (configLoader == null) {
            configLoader = ConfigLoader.load(context);
        }
        // Only fills in a language when none is set, so a choice made with setLanguage survives
        // later calls.
        if (Language.getInstance().getLocalLanguage() == null) {
            // getLocales needs API 24 and the first entry is the top preference. A locale with no
            // country gives a code such as "en-", which Language maps to English.
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            Language.getInstance().setLanguage(context, locale.getLanguage() + "-" + locale.getCountry(), getRegion());
        }
    }

    private String getRegion() {
        // Empty when there is no config, so "zh-cn" then gives SimpleChinese.
        return configLoader == null ? "" : configLoader.optString("region");
    }

    /**
     * Shows the privacy notice unless it has been accepted on this device before; then nothing is
     * called back.
     */
    public void start(Context context, ProtocolResult result) {
        init(context);
        // Only the exact string "1" counts; it is written by the notice's confirm button.
        if ("1".equals(Util.PreferencesTools.getString(context, KEY_ACCEPTED))) {
            Log.d(TAG, "protocol accepted before");
            return;
        }
        showNotice(context, result);
    }

    private void showNotice(final Context context, final ProtocolResult result) {
        LocalLanguage language = Language.getInstance().getLocalLanguage();
        // The click span is set on the shared LocalLanguage each time the notice is built,
        // replacing any earlier one. Links open a web page with no listener, while the notice
        // stays up beneath it.
        language.setClickSpan(new ClickSpan() {
            @Override
            public void openUrl(String url) {
                showWebPage(context, url, null);
            }
        });
        UserNoticeLayout notice = new UserNoticeLayout(context, language);
        final Dialog dialog = showDialog(context, notice, Res.style.CUSTOM_DIALOG);
        notice.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is saved before Accept is called, so every later start on this device
                // returns early.
                Util.PreferencesTools.addString(context, KEY_ACCEPTED, "1");
                result.Accept();
            }
        });
        notice.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disagree itself calls nothing back; only Exit on the next dialog reaches
                // result.Exit.
                showConfirmExit(context, result);
            }
        });
    }

    private void showConfirmExit(final Context context, final ProtocolResult result) {
        // Cancel here means Exit and confirm means Read Again. The user may loop between the two
        // dialogs any number of times, and result gets at most one call.
        UserConfirmExitLayout confirmExit = new UserConfirmExitLayout(context, Language.getInstance().getLocalLanguage());
        final Dialog dialog = showDialog(context, confirmExit, Res.style.CUSTOM_DIALOG);
        confirmExit.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                result.Exit();
            }
        });
        confirmExit.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Builds a new notice and dialog, which also sets the click span again.
                showNotice(context, result);
            }
        });
    }

    private Dialog showDialog(Context context, View view, int style) {
        Dialog dialog = new Dialog(context, style);
        // Not cancelable, so the back key and outside taps cannot close a notice without a choice.
        dialog.setCancelable(false);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        return dialog;
    }

    public void setLanguage(Context context, String code) {
        // init runs first so the config region is known; the given code then replaces whatever
        // init picked.
        init(context);
        Language.getInstance().setLanguage(context, code, getRegion());
    }

    /**
     * The game's account token and U8 channel, added to the game protocol pages' URLs.
     */
    public void setU8Info(String token, int channel) {
        this.token = token == null ? "" : token;
        this.channel = channel;
    }

    /**
     * Opens the game protocol page of this type, a key of "gameProtocol" in the config. An unknown
     * type reports STATUS_LOAD_FAILED and opens nothing.
     */
    public void showGameProtocol(Context context, String type, ProtocolListener listener) {
        init(context);
        // pages is null when the config or its gameProtocol object is missing; url then ends up
        // empty.
        JSONObject pages = configLoader == null ? null : configLoader.getJSONObject("gameProtocol");
        String url = pages == null ? "" : pages.optString(type, "");
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "no game protocol page of type " + type);
            // Called directly, not through report, so the listener must be non-null on this path.
            listener.status(STATUS_LOAD_FAILED);
            return;
        }
        url = Uri.parse(url.replace("{language}", Language.getInstance().getLocalLanguage().getLanguageCode()))
                .buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("channel", String.valueOf(channel))
                .build().toString();
        showWebPage(context, url, listener);
    }

    /**
     * The terms page. Return goes back in the page or closes it; a load error shows the network
     * error view, whose refresh button loads the page again. The listener may be null.
     */
    private void showWebPage(Context context, String url, final ProtocolListener listener) {
        // Each call builds a new layout, WebView and dialog. Nothing is reused between pages.
        final UserWebViewLayout page = new UserWebViewLayout(context, getRegion());
        final WebView webView = page.getWebView();
        webView.setId(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A failed load also finishes; its error view stays up until refresh.
                if (page.getNetworkErrorView().getVisibility() != View.VISIBLE) {
                    page.getLoadingView().setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "terms page not loaded: " + errorCode + " " + description);
                page.getLoadingView().setVisibility(View.INVISIBLE);
                // The loading view is hidden here as well, because onPageFinished leaves it
                // visible while the error view shows.
                webView.setVisibility(View.INVISIBLE);
                page.getNetworkErrorView().setVisibility(View.VISIBLE);
                // Reports the failure but keeps the dialog open. A refresh that later succeeds
                // reports nothing further.
                report(listener, STATUS_LOAD_FAILED);
            }
        });
        page.getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is hidden first so that onPageFinished can reveal the WebView
                // once the reload ends.
                page.getNetworkErrorView().setVisibility(View.INVISIBLE);
                page.getLoadingView().setVisibility(View.VISIBLE);
                webView.reload();
            }
        });

        // Unlike showDialog, this dialog keeps the default cancelable setting, so the back key
        // also dismisses it and runs the same cleanup.
        final Dialog dialog = new Dialog(context, Res.style.CUSTOM_DIALOG_BACKGROUND);
        dialog.setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs on every way of closing: return with no history, close, or back. The
                // WebView is destroyed here and must not be touched afterwards.
                page.clear();
                webView.destroy();
                report(listener, STATUS_CLOSED);
            }
        });
        page.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return walks the page history first and only closes the page at its first entry.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialog.dismiss();
                }
            }
        });
        page.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // UserWebViewLayout keeps its buttons to itself: the close button is the top bar's third view.
        ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(2)
                .setId(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE);
        dialog.show();
        // OPENED is reported before loading starts. A load error can then add LOAD_FAILED, and
        // dismissal always adds CLOSED.
        report(listener, STATUS_OPENED);
        webView.loadUrl(url);
    }

    private void report(ProtocolListener listener, int status) {
        if (listener != null) {
            listener.status(status);
        }
    }
}
