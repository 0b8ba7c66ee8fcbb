/*
 * Supplies the Simplified Chinese text for the user-agreement consent dialog, its exit
 * confirmation and its document-viewer screens, mostly as fixed strings. getBody is the one method
 * with logic: it reads the terms and privacy URLs from the UserProtocol singleton's config, fills
 * their {language} placeholder with zh-cn, and turns the two bracketed document names in the body
 * text into styled clickable links. Each link passes its URL to the ClickSpan given through
 * setClickSpan. The links read that field only when tapped, so the handler can be set before or
 * after getBody runs.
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

/*
 * 海外 简体中文
 */
public class SimpleChineseOverSea implements LocalLanguage {

    /**
     * Handler for link taps; it stays null until setClickSpan is called, and while it is null the
     * links built in getBody do nothing when tapped.
     */
    private ClickSpan clickSpan;

    private final Context context;
    public SimpleChineseOverSea(Context context){
       this.context = context;
   }

    /** 标题 */
   @Override
   public String getTitle() {
       return "游戏协议条款提示";
   }

    /** 正文 */
    @Override
    public SpannableString getBody() {
        // Both link phrases declared below must appear in this text exactly as written, because
        // their positions are found with indexOf; if either is reworded here and not there,
        // indexOf gives -1 and the span range becomes invalid.
        String tempString = "为了保障您的个人权益，在使用本游戏前，请您仔细阅读并同意我们的《隐私政策》与《游戏测试用户协议》。\n当您点击‘同意并继续’并开始使用本产品服务时，即表示您已理解并同意该条款内容。";

        SpannableString spannableString = new SpannableString(tempString);

        String userProtocol = "《游戏测试用户协议》";
        String userPrivacy = "《隐私政策》";

        // Each URL stays empty when the config loader, its userProtocol object or the matching key
        // is absent, and a tap then passes that empty value to openUrl.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null) {
            if (UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
                JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
                if (splashProtocol.has("termsUrl")) {
                    // The {language} placeholder becomes zh-cn, so a configured path such as
                    // /{language}/terms turns into /zh-cn/terms; keep this in step with
                    // getLanguageCode.
                    termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}","zh-cn");
                }
                if (splashProtocol.has("privacyUrl")) {
                    privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}","zh-cn");
                }
            }
        }

        // The link covers the whole bracketed name, brackets included: the phrase is 10 characters
        // long, so the exclusive end is start + 10.
        int indexStartTermsUrl = tempString.indexOf(userProtocol);
        // Copied into a final local so that the anonymous span below can capture it.
        final String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        // The field is read through the enclosing instance at tap
                                        // time, not when the span is created.
                                        if(clickSpan != null){
                                            clickSpan.openUrl(finalTermsUrl);
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // The base call applies the paint's default link color and
                                        // underline first, and the lines after it then replace the
                                        // color, add bold and remove any shadow.
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#FFC000"));
                                        ds.setUnderlineText(true);
                                        ds.setFakeBoldText(true);
                                        ds.clearShadowLayer();
                                    }
                                }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Located the same way as the terms link; 《隐私政策》 is 6 characters long, so its span ends at
        // start + 6.
        int indexStartUserPrivacy = tempString.indexOf(userPrivacy);
        final String finalPrivacyUrl = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        if(clickSpan != null){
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
                                }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /** 撤销 */
    @Override
    public String getCancel() {
        return "拒绝";
    }

    /** 确认 */
    @Override
    public String getConfirm() {
        return "同意并继续";
    }

    /** 系统提示 */
    @Override
    public String getSystemNotice() {
        return "系统提示";
    }

    /** 确认退出的文字提示 */
    @Override
    public SpannableString getConfirmExitText() {
        // Returned with no spans, so the document names in this message are plain text rather than
        // links.
        String tempString = "请您阅读并同意隐私政策与游戏测试用户协议后，再开始使用游戏；如您拒绝将直接退出游戏客户端。";
        return new SpannableString(tempString);
    }

    /** 退出 */
    @Override
    public String getExit() {
        return "退出";
    }

    /** 重新阅读 */
    @Override
    public String getReRead() {
        return "重新阅读";
    }

    /** 协议标题 */
    @Override
    public String getWebViewTitle() {
        return "协议内容";
    }

    /** 网络异常 */
    @Override
    public String getNetWorkError() {
        return "网络异常";
    }

    /** 刷新 */
    @Override
    public String getRefresh() {
        return "刷新";
    }

    /** 加载提示 */
    @Override
    public String getLoading() {
        return "正在加载，请稍后";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan){
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This is the same code that getBody substitutes into both URLs.
        return "zh-cn";
    }
}
