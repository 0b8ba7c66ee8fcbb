/*
 * Provides the Italian wording for the consent dialog, the exit warning and the terms page. Its
 * getBody links two policy phrases to URLs read from the UserProtocol config, with {language}
 * replaced by it-it. A tapped link forwards its URL to the ClickSpan held in the field set through
 * setClickSpan, which is looked up at tap time.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

public class Italian implements LocalLanguage {

    /**
     * Stays null until setClickSpan is called; links tapped before then are ignored.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Italian(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "AVVISO SULLA POLITICA SULLA PRIVACY DI GIOCO";
    }

    @Override
    public SpannableString getBody() {
        final String body = "Per garantire i tuoi diritti personali, leggi attentamente e accetta la nostra Politica sulla Privacy e i Termini e Condizioni del test di Gioco prima di giocare a questo gioco.\nCliccando su [Continua] per iniziare a utilizzare questo prodotto e servizio, accetti i Termini e la Politica.";
        SpannableString spannableString = new SpannableString(body);
        final String userProtocol = "Termini e Condizioni del test di Gioco";
        final String userPrivacy = "Politica sulla Privacy";
        // These default to empty, so a missing config or key yields a link that hands "" to
        // openUrl.
        String termsUrl = "";
        String privacyUrl = "";

        if (UserProtocol.getInstance().getConfigLoader() != null &&
                UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "it-it");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "it-it");
            }
        }

        // The anonymous span needs an effectively final value, and termsUrl was possibly
        // reassigned, hence this copy.
        final String finalTermsUrl = termsUrl;
        // indexOf finds the first match, and the 38-character phrase must stay verbatim in body.
        // If it is reworded, the result is -1 and setSpan throws.
        int indexStartTermsUrl = body.indexOf(userProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The base call applies the standard link paint. The fixed hex colour, underline
                // and fake bold then override it, and the shadow is cleared so the link renders
                // flat.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String finalPrivacyUrl = privacyUrl;
        // "Politica sulla Privacy" (22 characters) appears once. The later "la Politica." does not
        // match, because the search needs the full phrase.
        int indexStartUserPrivacy = body.indexOf(userPrivacy);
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
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "Rifiuta";
    }

    @Override
    public String getConfirm() {
        // Matches the [Continua] quoted in getBody's second sentence; rename both together.
        return "Continua";
    }

    @Override
    public String getSystemNotice() {
        return "Avviso di sistema";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Returned without spans, so unlike getBody nothing here opens a URL.
        return new SpannableString("Leggi e accetta la Politica sulla Privacy e i Termini e Condizioni del test di Gioco prima di iniziare a giocare. Se rifiuti di accettare i Termini e la Politica di cui sopra, uscirai automaticamente dal gioco.");
    }

    @Override
    public String getExit() {
        return "Esci";
    }

    @Override
    public String getReRead() {
        return "Leggi di nuovo";
    }

    @Override
    public String getWebViewTitle() {
        return "TERMINI E INFORMATIVE";
    }

    @Override
    public String getNetWorkError() {
        return "Errore di rete.";
    }

    @Override
    public String getRefresh() {
        return "Aggiorna";
    }

    @Override
    public String getLoading() {
        return "Caricamento, attendi.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Same value as the it-it hard-coded in getBody's placeholder substitution; the two are
        // independent literals.
        return "it-it";
    }
}
