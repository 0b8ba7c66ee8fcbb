/*
 * Provides the French texts for the privacy notice, the exit confirmation and the agreement web
 * view through the LocalLanguage methods. getBody turns the two agreement names in the notice into
 * styled clickable spans. Their URLs come from the userProtocol entry of the UserProtocol config,
 * with {language} replaced by fr-fr. A click passes the matching URL to the ClickSpan currently
 * stored in this object, if there is one.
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

public class French implements LocalLanguage {

    private final Context context;

    public French(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "AVERTISSEMENT DE POLITIQUE DE CONFIDENTIALITÉ DU JEU";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "Pour protéger vos droits personnels, veuillez lire et accepter notre Politique de confidentialité et nos Conditions de service de test du jeu avant d'utiliser ce jeu.\n" +
                "En cliquant sur [Continuer] pour commencer à utiliser ce produit et/ou service, vous confirmez que vous acceptez cet Accord et cette Politique.";
        SpannableString spannableString = new SpannableString(noticeBody);
        String userProtocol = "Conditions de service de test du jeu";
        String userPrivacy = "Politique de confidentialité";

        // If the config is null or lacks userProtocol, or the entry lacks a key, that URL stays
        // empty and a click still forwards the empty string.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // For instance, a termsUrl of /{language}/terms.html becomes /fr-fr/terms.html,
                // and every occurrence of the placeholder is replaced.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", getLanguageCode());
            }

            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", getLanguageCode());
            }
        }


        // The span starts at the first occurrence of the phrase, so the phrase must appear exactly
        // as written in noticeBody. Here the 36-character phrase sits in the first sentence.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        final String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The field is read at click time, so a ClickSpan set after getBody still receives
                // the click. While it is null, the click is ignored.
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Default link styling is applied first and then overridden by the settings below.
                super.updateDrawState(ds);
                // 设置字体颜色
                ds.setColor(Color.parseColor("#FFC000"));
                // 显示下划线
                ds.setUnderlineText(true);
                // 设置超链接是否为粗体
                ds.setFakeBoldText(true);
                // Drops any shadow the TextView set on the paint, so the link draws flat.
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Politique de confidentialité appears only once, in the first sentence. The second
        // sentence says only Politique, so the span cannot land there.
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
        return "Refuser";
    }

    @Override
    public String getConfirm() {
        return "Continuer";
    }

    @Override
    public String getSystemNotice() {
        return "Notification système";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain text: unlike getBody, the exit text carries no clickable spans.
        return new SpannableString("Veuillez lire et accepter la Politique de confidentialité et les Conditions de service de test du jeu avant de lancer le jeu. Vous quitterez le jeu si vous refusez ces mêmes Accord et Politique.");
    }

    @Override
    public String getExit() {
        return "Quitter";
    }

    @Override
    public String getReRead() {
        return "Lire à nouveau";
    }

    @Override
    public String getWebViewTitle() {
        return "CONDITIONS ET POLITIQUES";
    }

    @Override
    public String getNetWorkError() {
        return "Erreur réseau.";
    }

    @Override
    public String getRefresh() {
        return "Actualiser";
    }

    @Override
    public String getLoading() {
        return "Chargement en cours. Veuillez patienter.";
    }

    private ClickSpan clickSpan;

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }
    /**
     * Used as the {language} value in both config URLs.
     */
    @Override
    public String getLanguageCode() {
        return "fr-fr";
    }
}
