/*
 * Provides the German texts for the privacy notice, the exit confirmation and the agreement web
 * view through the LocalLanguage methods. getBody builds the notice with two styled clickable
 * spans, one for the test agreement and one for the privacy policy. Their URLs are read from the
 * userProtocol entry of the UserProtocol config, with {language} filled in as de-de. Clicks are
 * handed to the ClickSpan stored through setClickSpan, if one is set.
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

public class German implements LocalLanguage {

    private final Context context;

    public German(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "HINWEIS ZUR DATENSCHUTZRICHTLINIE DES SPIELS";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "Damit deine persönlichen Rechte gewahrt bleiben, lies dir diese Datenschutzrichtlinie und die Spieltestvereinbarung sorgfältig durch, bevor du das Spiel spielst.\n" +
                "Durch Klicken auf [Fortfahren], um das Produkt oder den Service zu nutzen, bestätigst du, dass du die Datenschutzrichtlinie und die Spieltestvereinbarung, die oben genannt wurden, akzeptierst und mit ihnen einverstanden bist.";
        SpannableString spannableString = new SpannableString(noticeBody);
        String userProtocol = "Spieltestvereinbarung";
        String userPrivacy = "Datenschutzrichtlinie";

        // Each URL stays empty unless the config is present and its userProtocol object has the
        // key. An empty URL is still forwarded to openUrl on click.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // A termsUrl of /{language}/terms.html, for example, becomes /de-de/terms.html.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", getLanguageCode());
            }

            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", getLanguageCode());
            }
        }


        // Spieltestvereinbarung occurs twice in the body. indexOf picks the first one, in the
        // opening sentence, so only that occurrence becomes a link, 21 characters long.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        final String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // clickSpan is read when the link is tapped, so setting it after getBody still
                // works. With no ClickSpan set, the tap does nothing.
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Applies the default link styling before the colour, underline and bold overrides
                // below.
                super.updateDrawState(ds);
                // 设置字体颜色
                ds.setColor(Color.parseColor("#FFC000"));
                // 显示下划线
                ds.setUnderlineText(true);
                // 设置超链接是否为粗体
                ds.setFakeBoldText(true);
                // Clears any shadow layer set on the paint so the link text draws without it.
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Datenschutzrichtlinie also appears twice, and likewise only its first 21-character
        // occurrence in the opening sentence is linked.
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
        return "Ablehnen";
    }

    @Override
    public String getConfirm() {
        return "Weiter";
    }

    @Override
    public String getSystemNotice() {
        return "Systemhinweis";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Returned as plain text with no spans, unlike getBody.
        return new SpannableString("Bitte lies dir die Datenschutzrichtlinie und die Spieltestvereinbarung durch, bevor du das Spiel spielst. Das Spiel wird beendet, wenn du der Datenschutzrichtlinie und der Spieltestvereinbarung, die oben genannt wurden, widersprechen solltest.");
    }

    @Override
    public String getExit() {
        return "Verlassen";
    }

    @Override
    public String getReRead() {
        return "Nochmal lesen";
    }

    @Override
    public String getWebViewTitle() {
        return "NUTZUNGSBEDINGUNGEN UND RICHTLINIEN";
    }

    @Override
    public String getNetWorkError() {
        return "Netzwerkfehler.";
    }

    @Override
    public String getRefresh() {
        return "Aktualisieren";
    }

    @Override
    public String getLoading() {
        return "Laden, bitte warten.";
    }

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
        return "de-de";
    }
}
