/*
 * Supplies the English texts for the privacy notice dialog, its exit confirmation and the
 * agreement web view. getBody builds the notice as a SpannableString in which the terms phrase and
 * the privacy phrase become clickable links. Their URLs come from the userProtocol section of the
 * shared UserProtocol config, with the {language} placeholder filled by getLanguageCode. Clicks go
 * to whatever ClickSpan was last set through setClickSpan.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

public class English implements LocalLanguage {

    private final Context context;

    public English(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "GAME PRIVACY POLICY NOTICE";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "To ensure your personal rights, please carefully read and agree to our Privacy Policy and Game Testing Terms of Service before using this game.\n" +
                "By clicking [Continue] to start the use of this product and service, you accept and agree to the Agreement and Policy.";
        SpannableString spannableString = new SpannableString(noticeBody);
        String userProtocol = "Game Testing Terms of Service";
        String userPrivacy = "Privacy Policy";

        // Both URLs stay empty unless the config exists and has a userProtocol object with the
        // matching key. An empty URL is still passed to openUrl on click.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // For example, a termsUrl of /{language}/terms.html becomes /en-us/terms.html.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", getLanguageCode());
            }

            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", getLanguageCode());
            }
        }
        // indexOf finds the first occurrence of the phrase in noticeBody, so the phrase must match
        // the body text exactly for the span to land on it.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        final String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // clickSpan is read when the link is clicked, not when the body is built. So
                // setClickSpan may be called after getBody, and with none set the click does
                // nothing.
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the default link styling first, and the lines below then
                // override the colour and add underline and bold.
                super.updateDrawState(ds);
                // 设置字体颜色
                ds.setColor(Color.parseColor("#FFC000"));
                // 显示下划线
                ds.setUnderlineText(true);
                // 设置超链接是否为粗体
                ds.setFakeBoldText(true);
                // Removes any shadow layer the text view put on the paint, so the link draws
                // without it.
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Privacy Policy occurs only once in the body, so this span covers exactly those 14
        // characters.
        int indexStartUserPrivacy = noticeBody.indexOf(userPrivacy);
        final String finalPrivacyUrl = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalPrivacyUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 设置字体颜色
                ds.setColor(Color.parseColor("#FFC000"));
                // 显示下划线
                ds.setUnderlineText(true);
                // 设置超链接是否为粗体
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "Disagree";
    }

    @Override
    public String getConfirm() {
        return "Continue";
    }

    @Override
    public String getSystemNotice() {
        return "System Notice";
    }

    @Override
    public SpannableString getConfirmExitText() {
        return new SpannableString("Please read and agree to the Privacy Policy and Game Testing Agreement before starting the game. You will exit the game if you disagree with the said Agreement and Policy.");
    }

    @Override
    public String getExit() {
        return "Exit";
    }

    @Override
    public String getReRead() {
        return "Read Again";
    }
    @Override
    public String getWebViewTitle() {
        return "TERMS AND POLICIES";
    }

    @Override
    public String getNetWorkError() {
        return "Network Error.";
    }

    @Override
    public String getRefresh() {
        return "Refresh";
    }
    @Override
     public String getLoading() {
        return "Loading, please wait.";
    }

    /**
     * Shared by both link spans and read at click time.
     */
    private ClickSpan clickSpan;

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }
    /**
     * Substituted for {language} in both config URLs.
     */
    @Override
    public String getLanguageCode() {
        return "en-us";
    }
}
