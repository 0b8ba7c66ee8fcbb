/*
 * Holds the Japanese strings for the consent dialog, the exit prompt and the terms viewer. getBody
 * marks two bracketed policy names in its text as links. Their URLs come from the UserProtocol
 * config, with ja-jp replacing the {language} token. Taps reach the ClickSpan most recently passed
 * to setClickSpan, which is read from the field only when a link is tapped.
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

public class Japanese implements LocalLanguage {

    /**
     * Null until setClickSpan is called, and a null value makes the links inert.
     */
    private ClickSpan clickSpan;
    private final Context context;
    public Japanese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "ゲーム各種規約について";
    }

    @Override
    public SpannableString getBody() {
        final String body = "お客様の個人情報を保護するため、本サービスのご利用を開始する前に、「プライバシーポリシー」および「ゲームテスト利用規約」を必ずお読みいただき、同意のうえご利用ください。\n「同意して続ける」を押し、本サービスのご利用を開始することで、これらの規約に同意したものとみなされます。";
        SpannableString spannableString = new SpannableString(body);
        // The search strings include the corner brackets, so the underline and colour cover the
        // brackets too. Each phrase is 12 chars: 10 letters plus 2 brackets.
        final String userProtocol = "「ゲームテスト利用規約」";
        final String userPrivacy = "「プライバシーポリシー」";
        String termsUrl = "";
        // These stay empty unless the config has a userProtocol object with the matching key.
        String privacyUrl = "";

        if (UserProtocol.getInstance().getConfigLoader() != null &&
                UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // Each {language} becomes ja-jp; URLs without the token pass through unchanged.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "ja-jp");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "ja-jp");
            }
        }

        // termsUrl is reassigned, so this effectively final copy is what the click handler
        // captures.
        final String finalTermsUrl = termsUrl;
        // The bracketed phrase must occur verbatim in body, or indexOf gives -1 and setSpan
        // throws; only the first occurrence is linked.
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
                // Overrides the default link paint with the hex colour, underline and fake bold,
                // and removes any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String finalPrivacyUrl = privacyUrl;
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
        return "拒否";
    }

    @Override
    public String getConfirm() {
        // This label is quoted in 「」 in getBody's second sentence, so the two must match.
        return "同意して続ける";
    }

    @Override
    public String getSystemNotice() {
        return "お知らせ";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // No spans are attached, so the policy names in this message are plain text.
        return new SpannableString("ゲームプレイの前にプライバシーポリシー、ゲームテスト利用規約をご確認のうえ、同意してください。拒否した場合はゲームを終了します。");
    }

    @Override
    public String getExit() {
        return "閉じる";
    }

    @Override
    public String getReRead() {
        return "もう一度読む";
    }

    @Override
    public String getWebViewTitle() {
        return "規約について";
    }

    @Override
    public String getNetWorkError() {
        return "ネットワークエラー";
    }

    @Override
    public String getRefresh() {
        return "更新";
    }

    @Override
    public String getLoading() {
        return "読み込み中、お待ちください";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Repeats the ja-jp used in getBody's URL substitution; keep both literals aligned.
        return "ja-jp";
    }
}
