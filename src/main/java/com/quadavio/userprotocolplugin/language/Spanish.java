/*
 * Supplies the Spanish text for the user-agreement consent dialog, its exit confirmation and its
 * document-viewer screens, mostly as fixed strings. getBody assembles the body, looks up the terms
 * and privacy URLs in the UserProtocol singleton's config, and substitutes es-mx for their
 * {language} placeholder. It then marks the two document names in the body as amber, bold and
 * underlined links. A tap on either link hands its URL to the ClickSpan set through setClickSpan.
 * The links read that field only at tap time, so the order in which getBody and setClickSpan are
 * called does not matter.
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

public class Spanish implements LocalLanguage {

    /**
     * Tap handler used by both links; while it is null, tapping a link has no effect.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Spanish(Context context) {
        this.context = context;
    }

    /**
     * 标题
     */
    @Override
    public String getTitle() {
        return "AVISO DE POLÍTICA DE PRIVACIDAD DEL JUEGO";
    }

    /**
     * 正文
     */
    @Override
    public SpannableString getBody() {
        // Both link phrases below must occur in this text verbatim. indexOf marks only the first
        // match, and the closing mentions of Acuerdo and Política are left unlinked because they
        // are not the full phrases.
        String tempString = "Para garantizar tus derechos personales, lee detenidamente y acepta nuestra Política de Privacidad " +
                "y los Términos del Servicio para Pruebas del Juego antes de usar este juego.\n" +
                "Si haces clic en [Continuar] para comenzar a usar este producto y servicio, " +
                "indicas que aceptas el Acuerdo y la Política.";

        SpannableString spannableString = new SpannableString(tempString);

        // This phrase is 44 characters long, so the terms link spans from its start to start + 44;
        // the accented É counts as a single character.
        String userProtocol = "Términos del Servicio para Pruebas del Juego";
        // This phrase is 22 characters long, so the privacy link spans from its start to start +
        // 22.
        String userPrivacy = "Política de Privacidad";

        String termsUrl = "";
        String privacyUrl = "";
        // The URLs stay empty unless the config loader exists and contains a userProtocol object
        // with the matching key.
        if (UserProtocol.getInstance().getConfigLoader() != null) {
            if (UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
                JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
                if (splashProtocol.has("termsUrl")) {
                    // A configured path such as /{language}/terms becomes /es-mx/terms; this must
                    // stay equal to getLanguageCode.
                    termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "es-mx");
                }
                if (splashProtocol.has("privacyUrl")) {
                    privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "es-mx");
                }
            }
        }

        int indexStartTermsUrl = tempString.indexOf(userProtocol);
        // Made final so that the anonymous span can capture it.
        final String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        // clickSpan is read from the enclosing instance when the
                                        // link is tapped, so a handler set later still takes
                                        // effect.
                                        if (clickSpan != null) {
                                            clickSpan.openUrl(finalTermsUrl);
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // The base call applies the paint's link color and
                                        // underline first; the fixed color, bold text and cleared
                                        // shadow then override it.
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#FFC000"));
                                        ds.setUnderlineText(true);
                                        ds.setFakeBoldText(true);
                                        ds.clearShadowLayer();
                                    }
                                }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Found with the same first-match rule as the terms phrase; this link uses its own final
        // copy of the privacy URL.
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
        return "No estoy de acuerdo";
    }

    /**
     * 确定
     */
    @Override
    public String getConfirm() {
        return "Continuar";
    }

    /**
     * 提示标题
     */
    @Override
    public String getSystemNotice() {
        return "Aviso del sistema";
    }

    /**
     * 拒绝提示
     */
    @Override
    public SpannableString getConfirmExitText() {
        // Returned with no spans, so neither document name in this message is clickable.
        String tempString = "Lee y acepta la Política de Privacidad y los Términos del Servicio para Pruebas del Juego antes de comenzar a jugarlo. " +
                "Saldrás del juego si no estás de acuerdo con dicho Acuerdo y Política.";
        return new SpannableString(tempString);
    }

    /**
     * 退出
     */
    @Override
    public String getExit() {
        return "Salir";
    }

    /**
     * 重新阅读
     */
    @Override
    public String getReRead() {
        return "Leer de nuevo";
    }

    /**
     * 协议标题
     */
    @Override
    public String getWebViewTitle() {
        return "TÉRMINOS Y POLÍTICAS";
    }

    /** 网络异常 */
    @Override
    public String getNetWorkError() {
        return "Error de red.";
    }

    /** 刷新 */
    @Override
    public String getRefresh() {
        return "Actualizar";
    }

    /** 加载提示 */
    @Override
    public String getLoading() {
        return "Cargando, por favor espera.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan){
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This is the same code that getBody substitutes into both URLs.
        return "es-mx";
    }
}
