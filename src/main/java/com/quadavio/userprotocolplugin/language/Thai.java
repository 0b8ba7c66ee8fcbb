/*
 * Supplies the Thai text for the user-agreement consent dialog, its exit confirmation and its
 * document-viewer screens, mostly as fixed strings. getBody is the only method with logic. It
 * pulls the terms and privacy URLs from the UserProtocol singleton's config, substitutes th-th for
 * their {language} placeholder, and wraps the two document names in the body text in styled
 * clickable spans. Those spans forward taps to the ClickSpan stored by setClickSpan. They read
 * that field only when tapped, so the handler may be installed after getBody has built the text.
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

public class Thai implements LocalLanguage {

    /**
     * Shared by both links; when it is null, a tap on either link is ignored.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Thai(Context context) {
        this.context = context;
    }


    /**
     * 标题
     */
    @Override
    public String getTitle() {
        return "ประกาศด้านนโยบายความเป็นส่วนตัวเกม";
    }

    /**
     * 正文
     */
    @Override
    public SpannableString getBody() {
        // The two link phrases below must appear in this text exactly as written. Thai has no
        // spaces between words, so each phrase is found purely as a substring with indexOf; the
        // later mentions of the agreement and the policy are not the full phrases and stay
        // unlinked.
        String tempString = "เพื่อให้แน่ใจถึงความปลอดภัยของสิทธิส่วนบุคคลของคุณ โปรดอ่านและยอมรับนโยบายความเป็นส่วนตัวและข้อกำหนดการใช้บริการในการทดสอบเกมด้วยความระมัดระวังก่อนเล่นเกมนี้\n" +
                "เมื่อคลิก [ดำเนินการต่อ] เพื่อเริ่มต้นใช้ผลิตภัณฑ์นี้และบริการ แสดงว่าคุณยินยอมและยอมรับข้อตกลงและนโยบาย";

        SpannableString spannableString = new SpannableString(tempString);

        // String.length counts UTF-16 units, Thai vowel and tone marks included, which are the
        // same units indexOf uses, so start + length always ends exactly on the phrase.
        String userProtocol = "ข้อกำหนดการใช้บริการในการทดสอบเกม";
        String userPrivacy = "นโยบายความเป็นส่วนตัว";

        // Each URL stays empty when the config loader, its userProtocol object or the matching key
        // is missing.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null) {
            if (UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
                JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
                if (splashProtocol.has("termsUrl")) {
                    // A configured path such as /{language}/terms becomes /th-th/terms; this must
                    // stay equal to getLanguageCode.
                    termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "th-th");
                }
                if (splashProtocol.has("privacyUrl")) {
                    privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "th-th");
                }
            }
        }

        int indexStartTermsUrl = tempString.indexOf(userProtocol);
        // Made final so that the anonymous span can capture it.
        final String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        // The clickSpan field is read through the enclosing
                                        // instance at tap time, not when the span is created.
                                        if (clickSpan != null) {
                                            clickSpan.openUrl(finalTermsUrl);
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // The base call applies the default link color and
                                        // underline; the fixed color, bold text and cleared shadow
                                        // then override it.
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#FFC000"));
                                        ds.setUnderlineText(true);
                                        ds.setFakeBoldText(true);
                                        ds.clearShadowLayer();
                                    }
                                }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Located in the same way as the terms phrase, and paired with its own final copy of the
        // privacy URL.
        int indexStartUserPrivacy = tempString.indexOf(userPrivacy);
        final String finalPrivacyUrl = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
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
                                }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 取消
     */
    @Override
    public String getCancel() {
        return "ไม่ยอมรับ";
    }

    /**
     * 确定
     */
    @Override
    public String getConfirm() {
        return "ดำเนินการต่อ";
    }

    /**
     * 提示标题
     */
    @Override
    public String getSystemNotice() {
        return "ประกาศด้านระบบ";
    }

    /**
     * 拒绝提示
     */
    @Override
    public SpannableString getConfirmExitText() {
        // Returned with no spans, so the document names in this message are plain text.
        String tempString = "โปรดอ่านและยอมรับนโยบายความเป็นส่วนตัวและข้อกำหนดการใช้บริการในการทดสอบเกมก่อนเริ่มเกม คุณจะออกจากเกมหากคุณไม่ยอมรับข้อตกลงและนโยบายดังกล่าว";
        return new SpannableString(tempString);
    }

    /**
     * 退出
     */
    @Override
    public String getExit() {
        return "ออก";
    }

    /**
     * 重新阅读
     */
    @Override
    public String getReRead() {
        return "อ่านใหม่อีกครั้ง";
    }

    /**
     * 协议标题
     */
    @Override
    public String getWebViewTitle() {
        return "ข้อกำหนดและนโยบาย";
    }

    /** 网络异常 */
    @Override
    public String getNetWorkError() {
        return "ข้อผิดพลาดของเครือข่าย";
    }

    /** 刷新 */
    @Override
    public String getRefresh() {
        return "รีเฟรช";
    }

    /** 加载提示 */
    @Override
    public String getLoading() {
        return "กำลังโหลด โปรดรอ";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan){
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This is the same code that getBody substitutes into both URLs.
        return "th-th";
    }
}
