/*
 * Provides the Korean strings for the consent dialog, the exit warning and the terms page. getBody
 * turns two angle-bracketed policy names into links whose URLs come from the UserProtocol config,
 * with ko-kr substituted for {language}. A tap calls openUrl on the ClickSpan stored by
 * setClickSpan, read at tap time.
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

public class Korean implements LocalLanguage {

    /**
     * Remains null until setClickSpan; while null, tapping a link has no effect.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Korean(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "게임 개인정보 처리 방침 알림";
    }

    @Override
    public SpannableString getBody() {
        final String body = "귀하의 개인 권리를 보호하기 위해, 본 게임을 이용하기 전에 <개인정보 처리 방침>과 <테스트 게임 이용자 약관>을 주의 깊게 읽고 동의해 주시기 바랍니다.\n「동의하고 계속하기」를 클릭하고 본 제품 서비스를 이용하기 시작하면 해당 약관의 내용을 이해하고 동의한 것으로 간주됩니다.";
        SpannableString spannableString = new SpannableString(body);
        // This string starts with a space, which matches the space after 과 in body. The
        // 16-character span therefore begins on that space, before the bracket.
        final String userProtocol = " <테스트 게임 이용자 약관>";
        // Twelve characters: the name plus both angle brackets, all of which get link styling.
        final String userPrivacy = "<개인정보 처리 방침>";
        String termsUrl = "";
        // These are left empty unless the config's userProtocol object holds the key.
        String privacyUrl = "";

        if (UserProtocol.getInstance().getConfigLoader() != null &&
                UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // Replaces every {language} token with ko-kr.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "ko-kr");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "ko-kr");
            }
        }

        // The click handler can capture only an effectively final local, and termsUrl may have
        // been reassigned.
        final String finalTermsUrl = termsUrl;
        // If body is reworded so this exact text, including its leading space, is gone, indexOf
        // gives -1 and setSpan throws.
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
                // Applies the default link paint, then forces the hex colour, underline and fake
                // bold and clears the shadow.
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
        return "거부";
    }

    @Override
    public String getConfirm() {
        // Quoted in 「」 in getBody's second sentence; the two must read the same.
        return "동의하고 계속하기";
    }

    @Override
    public String getSystemNotice() {
        return "시스템 알림";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Carries no spans, so none of this text is tappable.
        return new SpannableString("게임 이용 전에 개인정보 처리 방침 및 테스트 게임 이용자 약관을 읽고 동의해 주시기 바랍니다. 거부할 경우 게임 클라이언트가 자동으로 종료됩니다.");
    }

    @Override
    public String getExit() {
        return "종료";
    }

    @Override
    public String getReRead() {
        return "돌아가기";
    }

    @Override
    public String getWebViewTitle() {
        return "약관 및 정책";
    }

    @Override
    public String getNetWorkError() {
        return "네트워크가 불안정합니다.";
    }

    @Override
    public String getRefresh() {
        return "재시도";
    }

    @Override
    public String getLoading() {
        return "로딩 중입니다. 잠시만 기다려 주세요.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Duplicates the ko-kr substituted into getBody's URLs; update both together.
        return "ko-kr";
    }
}
