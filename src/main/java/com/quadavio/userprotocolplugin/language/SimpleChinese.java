/*
 * Supplies the Simplified Chinese strings for the user-agreement prompt, its exit confirmation and
 * the document viewer, as the LocalLanguage implementation with code zh-cn. getBody is the only
 * method with logic. It reads four URLs from the userProtocol section of the UserProtocol
 * singleton's config loader and makes each of the four bracketed document titles in the body a
 * clickable span. A click passes that title's URL to the ClickSpan held in the clickSpan field at
 * that moment. Unlike the other languages, this one uses its own set of config keys.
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

public class SimpleChinese implements LocalLanguage {

    private final Context context;
    /**
     * Each span reads this field on click, so setClickSpan may follow getBody; clicks are ignored
     * while it is null.
     */
    private ClickSpan clickSpan;

    public SimpleChinese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "游戏协议条款提示";
    }

    @Override
    public SpannableString getBody() {
        String body = "为了保障您的个人权益，在使用本游戏前，请您仔细阅读并同意我们的《游戏使用许可》、《个人信息保护政策》、《儿童个人信息保护政策》、《第三方信息共享清单》。\n" +
                "当您点击‘同意并继续’并开始使用本产品服务时，即表示您已理解并同意该条款内容。";
        SpannableString spannableString = new SpannableString(body);
        String gameLicense = "《游戏使用许可》";
        String privacyPolicy = "《个人信息保护政策》";
        String privacyInChildren = "《儿童个人信息保护政策》";
        String thirdPartyList = "《第三方信息共享清单》";
        // Each URL defaults to empty and is replaced only when its key is present; an empty value
        // is still passed to openUrl.
        String gameLicenseUrlP = "";
        String privacyPolicyUrlP = "";
        String ppInChildrensP = "";
        String thirdPartyListP = "";
        // URLs are used exactly as configured. No {language} substitution happens here, unlike the
        // other languages.
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject userProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            // These keys differ from the termsUrl and privacyUrl keys the other languages read, so
            // a config must carry both sets to serve every language.
            if (userProtocol.has("childrenPrivacyUrl")) {
                ppInChildrensP = userProtocol.optString("childrenPrivacyUrl", "");
            }
            if (userProtocol.has("thirdPartyInfoUrl")) {
                thirdPartyListP = userProtocol.optString("thirdPartyInfoUrl", "");
            }
            if (userProtocol.has("gameLicenseUrl")) {
                gameLicenseUrlP = userProtocol.optString("gameLicenseUrl", "");
            }
            if (userProtocol.has("privacyPolicyUrl")) {
                privacyPolicyUrlP = userProtocol.optString("privacyPolicyUrl", "");
            }
        }
        // Each title includes its 《》 brackets, so the brackets are part of the clickable text.
        // Example: 《游戏使用许可》 starts at index 31 of body and is 8 characters long, giving the span
        // 31 to 39.
        int startIndexUseService = body.indexOf(gameLicense);
        // An effectively final copy is needed because gameLicenseUrlP is reassigned above.
        String finalGameLicenseUrlP = gameLicenseUrlP;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalGameLicenseUrlP);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing, then sets color, underline and bold and removes
                // any shadow; the same styling repeats for all four spans.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, startIndexUseService, startIndexUseService + gameLicense.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The next title follows one separator after the first: 《个人信息保护政策》 spans 40 to 50.
        int startIndexPrivacy = body.indexOf(privacyPolicy);
        String finalPrivacyPolicyUrlP = privacyPolicyUrlP;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalPrivacyPolicyUrlP);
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
        }, startIndexPrivacy, startIndexPrivacy + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The children's policy title differs from privacyPolicy by a prefix, and the two do
        // not overlap in body. Each indexOf finds its own bracketed title.
        int indexOf = body.indexOf(privacyInChildren);
        // This copy captures the children's policy URL for its click handler.
        String finalPpInChildrensP = ppInChildrensP;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalPpInChildrensP);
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
        }, indexOf, indexOf + privacyInChildren.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 《第三方信息共享清单》 is 11 characters long. Like every title, it must appear verbatim in body, or
        // indexOf gives -1 and setSpan throws.
        int indexOfTPl = body.indexOf(thirdPartyList);
        String finalThirdPartyListP = thirdPartyListP;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalThirdPartyListP);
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
        }, indexOfTPl, indexOfTPl + thirdPartyList.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The result has four non-overlapping spans, and each span opens only its own URL.
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "拒绝";
    }

    @Override
    public String getConfirm() {
        return "同意并继续";
    }

    @Override
    public String getSystemNotice() {
        return "系统提示";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // No spans are set, so the policy names in this text are not clickable.
        return new SpannableString("请您阅读并同意隐私政策与游戏测试用户协议后，再开始使用游戏；如您拒绝将直接退出游戏客户端。");
    }

    @Override
    public String getExit() {
        return "退出";
    }

    @Override
    public String getReRead() {
        return "重新阅读";
    }

    @Override
    public String getWebViewTitle() {
        return "协议内容";
    }

    @Override
    public String getNetWorkError() {
        return "网络异常";
    }

    @Override
    public String getRefresh() {
        return "刷新";
    }

    @Override
    public String getLoading() {
        return "正在加载，请稍后";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This code is not put into any URL, because the Chinese URLs have no {language}
        // substitution.
        return "zh-cn";
    }

}
