/*
 * Supplies the Traditional Chinese strings for the user-protocol dialogs through LocalLanguage.
 * getBody builds the consent notice and turns its two bracketed document names into clickable
 * spans. Their URLs come from the "userProtocol" section of UserProtocol's config, with
 * "{language}" filled in as zh-tw. Taps are forwarded to whatever ClickSpan was handed in through
 * setClickSpan.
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

public class TraditionalChinese implements LocalLanguage {
    /**
     * Read when a link is tapped, not when getBody runs, so it may be set before or after the body
     * is built; while it is null, taps do nothing.
     */
    private ClickSpan clickSpan;
    private final Context context;
    public TraditionalChinese(Context context) {
        this.context = context;
    }
    @Override
    public String getTitle() {
        return "遊戲協議條款提示";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "為了保障您的個人權益，在使用本遊戲前，請您仔細閱讀並同意我們的《隱私權政策》與《遊戲測試服務條款》。\n" +
                "當您點擊「同意並繼續」且開始使用本產品服務時，即表示您已理解並同意該條款內容。";
        SpannableString contentText = new SpannableString(noticeBody);
        String userProtocol = "《遊戲測試服務條款》";
        String userPrivacy = "《隱私權政策》";
        String termsUrl = "";
        String privacyUrl = "";
        // Both URLs stay empty without a config or a "userProtocol" entry, and each key is checked
        // separately. replace swaps every placeholder, e.g. "terms/{language}" becomes
        // "terms/zh-tw".
        if (UserProtocol.getInstance().getConfigLoader() != null&&UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
                JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
                if (splashProtocol.has("termsUrl")) {
                    termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "zh-tw");

                }
                if (splashProtocol.has("privacyUrl")) {
                    privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "zh-tw");
                }
        }

        // indexOf takes the first match, so the phrase must appear verbatim in noticeBody;
        // otherwise the start is -1 and setSpan rejects the range.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        // Copied because termsUrl is reassigned above and the anonymous span may only capture an
        // effectively final local.
        String finalTermsUrl = termsUrl;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        contentText.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                if (clickSpan!=null){
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Default link styling is applied first, then the color, underline, fake bold and
                // shadow are overridden.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexStartUserPrivacy = noticeBody.indexOf(userPrivacy);
        String finalPrivacyUrl = privacyUrl;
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
        return "拒絕";
    }

    @Override
    public String getConfirm() {
        return "同意並繼續";
    }

    @Override
    public String getSystemNotice() {
        return "系統提示";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Built without spans, so this prompt names both documents but links to neither.
        String noticeBody = "請您閱讀並同意隱私政策和遊戲測試用戶協議後，再開始使用遊戲；如您拒絕將直接退出遊戲用戶端。";
        return new SpannableString(noticeBody);
    }

    @Override
    public String getExit() {
        return "退出";
    }

    @Override
    public String getReRead() {
        return "重新閱讀";
    }

    @Override
    public String getWebViewTitle() {
        return "協議內容";
    }

    @Override
    public String getNetWorkError() {
        return "網路異常";
    }

    @Override
    public String getRefresh() {
        return "重新整理";
    }

    @Override
    public String getLoading() {
        return "載入中，請稍候";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Same code substituted into the URLs in getBody; keep the two in step.
        return "zh-tw";
    }


}
