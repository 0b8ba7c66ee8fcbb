/*
 * Supplies the Indonesian strings for the user-agreement dialog, its exit confirmation and the
 * page that shows the terms. getBody builds the main text and makes two phrases in it into links.
 * The link targets come from the shared UserProtocol config, with the language placeholder filled
 * in. Each click goes to whatever ClickSpan was last given to setClickSpan. The spans read that
 * field only when clicked, so it may be set before or after the body is built.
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

public class Indonesian implements LocalLanguage {

    /**
     * Null until setClickSpan runs; while null, taps on either link do nothing.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Indonesian(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "PEMBERITAHUAN KEBIJAKAN PRIVASI GAME";
    }

    @Override
    public SpannableString getBody() {
        final String body = "Demi menjamin hak pribadimu, harap baca dan setujui Kebijakan Privasi dan Ketentuan Layanan Pengujian Game sebelum memainkan game ini.\nDengan mengklik [Lanjutkan] untuk mulai menggunakan produk dan layanan ini, kamu menerima dan menyetujui Perjanjian serta Kebijakan tersebut.";
        SpannableString spannableString = new SpannableString(body);
        final String userProtocol = "Ketentuan Layanan Pengujian Game";
        final String userPrivacy = "Kebijakan Privasi";
        // These stay empty when the config, its userProtocol object or the key is missing, and the
        // empty string is then what the link passes to openUrl.
        String termsUrl = "";
        String privacyUrl = "";

        if (UserProtocol.getInstance().getConfigLoader() != null &&
                UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // Every {language} token becomes id-id, so a template like .../{language}/terms
                // turns into .../id-id/terms; a URL without the token is kept as is.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "id-id");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "id-id");
            }
        }

        // termsUrl is reassigned above, so the anonymous class can only capture this effectively
        // final copy.
        final String finalTermsUrl = termsUrl;
        // The phrase must appear verbatim in body: if the wording changes and indexOf returns -1,
        // setSpan throws. Only the first match, 32 characters long, is linked.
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
                // After the default link styling, this sets the hex colour, underline and
                // synthetic bold, and removes the shadow, so both links look the same whatever the
                // TextView's paint carries.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String finalPrivacyUrl = privacyUrl;
        // Kebijakan Privasi occurs once in body, so this 17-character span cannot land on the
        // later "Kebijakan tersebut".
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
        return "Tidak setuju";
    }

    @Override
    public String getConfirm() {
        // Keep this equal to the bracketed [Lanjutkan] in getBody's text, which names the button
        // that means consent.
        return "Lanjutkan";
    }

    @Override
    public String getSystemNotice() {
        return "Pemberitahuan Sistem";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain text with no spans, so the policy names here are not clickable.
        return new SpannableString("Harap baca dan setujui Kebijakan Privasi serta Ketentuan Layanan Pengujian Game sebelum memulai game. Kamu akan keluar dari game jika tidak menyetujui Perjanjian dan Kebijakan tersebut.");
    }

    @Override
    public String getExit() {
        return "Keluar";
    }

    @Override
    public String getReRead() {
        return "Baca Lagi";
    }

    @Override
    public String getWebViewTitle() {
        return "KETENTUAN DAN KEBIJAKAN";
    }

    @Override
    public String getNetWorkError() {
        return "Kesalahan Jaringan.";
    }

    @Override
    public String getRefresh() {
        return "Muat ulang";
    }

    @Override
    public String getLoading() {
        return "Memuat, harap tunggu.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Must match the id-id written into getBody's URL substitution; the two are separate
        // literals and change together.
        return "id-id";
    }
}
