/*
 * Supplies the Vietnamese strings for the user-protocol dialogs through LocalLanguage. getBody
 * builds the consent notice and turns the privacy-policy and test-agreement phrases into clickable
 * spans. Their URLs come from the "userProtocol" config section, with "{language}" replaced by
 * vi-vn. Taps go to the ClickSpan registered through setClickSpan.
 */
package com.quadavio.userprotocolplugin.language;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

public class Vietnamese implements LocalLanguage {
    /**
     * Looked up at tap time by the spans built in getBody, so setting it later still takes effect;
     * null makes taps do nothing.
     */
    private ClickSpan clickSpan;

    @Override
    public String getTitle() {
        return "THÔNG BÁO VỀ CHÍNH SÁCH QUYỀN RIÊNG TƯ CỦA GAME";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "Để đảm bảo quyền cá nhân, vui lòng đọc kỹ và đồng ý với Chính sách quyền riêng tư và Thỏa thuận thử nghiệm game trước khi chơi game này.\n" +
                "Bằng cách nhấp [Tiếp tục] để bắt đầu sử dụng sản phẩm và dịch vụ này, bạn chấp nhận và đồng ý với Thỏa thuận và Chính sách.";
        SpannableString contentText = new SpannableString(noticeBody);
        String userProtocol = "Thỏa thuận thử nghiệm game";
        String userPrivacy = "Chính sách quyền riêng tư ";
        String termsUrl = "";
        String privacyUrl = "";
        // Missing config, section or key leaves that URL as the empty string, which is still
        // passed to openUrl on tap. Example: "privacy/{language}" becomes "privacy/vi-vn".
        if (UserProtocol.getInstance().getConfigLoader() != null&&UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "vi-vn");

            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "vi-vn");
            }
        }

        // Only the first occurrence is linked; the later "Thỏa thuận" in the closing sentence is
        // shorter and is not matched.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        // Effectively final copy required for capture by the anonymous span below.
        String finalTermsUrl = termsUrl;
        // The end offset is start plus phrase length, so the span covers exactly the matched
        // phrase.
        contentText.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                if (clickSpan!=null){
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the base link styling, then forces this color, an underline and fake bold,
                // and removes the shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // userPrivacy ends with a space, so the match needs a space after the phrase in
        // noticeBody. The link then includes that space before "và".
        int indexStartUserPrivacy = noticeBody.indexOf(userPrivacy);
        String finalPrivacyUrl = privacyUrl;
        // Mirrors the terms span above; only the captured URL differs.
        contentText.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                if (clickSpan!=null){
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
        },indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return contentText;
    }

    @Override
    public String getCancel() {
        return "Không đồng ý";
    }

    @Override
    public String getConfirm() {
        return "Tiếp tục";
    }

    @Override
    public String getSystemNotice() {
        return "Thông báo hệ thống";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain text with no spans: the documents are named here but not clickable.
        String noticeBody = "Vui lòng đọc và đồng ý với Chính sách quyền riêng tư và Thỏa thuận thử nghiệm game trước khi bắt đầu chơi game. Bạn sẽ thoát khỏi game nếu không đồng ý với Thỏa thuận và Chính sách đã nêu.";
        return new SpannableString(noticeBody);
    }

    @Override
    public String getExit() {
        return "Thoát";
    }

    @Override
    public String getReRead() {
        return "Đọc lại";
    }

    @Override
    public String getWebViewTitle() {
        return "ĐIỀU KHOẢN VÀ CHÍNH SÁCH";
    }

    @Override
    public String getNetWorkError() {
        return "Lỗi mạng.";
    }

    @Override
    public String getRefresh() {
        return "Làm mới";
    }

    @Override
    public String getLoading() {
        return "Đang tải, vui lòng chờ.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Must match the code used for "{language}" in getBody.
        return "vi-vn";
    }

}
