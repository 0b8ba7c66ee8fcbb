/*
 * Supplies the Brazilian Portuguese strings for the user-agreement prompt, its exit confirmation
 * and the document viewer, as the LocalLanguage implementation with code pt-br. getBody builds the
 * only styled text: it reads termsUrl and privacyUrl from the userProtocol section of the
 * UserProtocol singleton's config loader and fills their {language} placeholder with pt-br. It
 * then turns the two document names in the body into clickable spans. A click hands the matching
 * URL to the ClickSpan held at that moment; the other getters return fixed labels.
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

public class Portuguese implements LocalLanguage {

    private final Context context;
    /**
     * Read when a span is clicked, not when getBody runs, so setClickSpan may be called before or
     * after getBody; while it is null, clicks do nothing.
     */
    private ClickSpan clickSpan;

    public Portuguese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "AVISO DE POLÍTICA DE PRIVACIDADE DO JOGO";
    }

    @Override
    public SpannableString getBody() {
        String body = "Para garantir seus direitos pessoais, leia atentamente e concorde com a nossa Política de Privacidade e com os Termos do Serviço de Teste do Jogo antes de usar este jogo.\n" +
                "Ao clicar em [Continuar] para iniciar o uso desse produto e serviço, você aceita e concorda com os Termos e com a Política.";
        SpannableString spannableString = new SpannableString(body);
        String termsPhrase = "Termos do Serviço de Teste do Jogo";
        String privacyPhrase = "Política de Privacidade";
        // Stays empty unless the config has the key, and an empty URL is still handed to openUrl
        // on click.
        String tUrl = "";
        String pUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject userProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (userProtocol.has("termsUrl")) {
                // Example: a configured value docs/{language}/terms becomes docs/pt-br/terms, the
                // same code getLanguageCode returns.
                tUrl = userProtocol.optString("termsUrl", "").replace("{language}", "pt-br");
            }
            if (userProtocol.has("privacyUrl")) {
                pUrl = userProtocol.optString("privacyUrl", "").replace("{language}", "pt-br");
            }
        }
        // indexOf takes the first match, which is in the first sentence. The phrase must appear
        // verbatim in body, because a -1 start makes setSpan throw. The span covers 34 characters.
        int startIndexUseService = body.indexOf(termsPhrase);
        // The copy is needed because tUrl is reassigned, and the anonymous class can capture only
        // effectively final locals.
        String finalTUrl = tUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing, then sets color, underline and bold and removes
                // any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, startIndexUseService, startIndexUseService + termsPhrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Matches the 23-character name in the first sentence; the later bare Política is not
        // linked.
        int startIndexPrivacy = body.indexOf(privacyPhrase);
        String finalPUrl = pUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalPUrl);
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
        }, startIndexPrivacy, startIndexPrivacy + privacyPhrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "Discordar";
    }

    @Override
    public String getConfirm() {
        return "Continuar";
    }

    @Override
    public String getSystemNotice() {
        return "Aviso do sistema";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain text with no spans, so the document names here are not clickable.
        return new SpannableString("Leia e concorde com a Política de Privacidade e o com os Termos do Serviço de Teste do Jogo antes de iniciar o jogo. Você sairá do jogo se não concordar com as regras estabelecidas nos Termos e na Política.");
    }

    @Override
    public String getExit() {
        return "Sair";
    }

    @Override
    public String getReRead() {
        return "Ler novamente";
    }

    @Override
    public String getWebViewTitle() {
        return "TERMOS E POLÍTICAS";
    }

    @Override
    public String getNetWorkError() {
        return "Erro de rede.";
    }

    @Override
    public String getRefresh() {
        return "Atualizar";
    }

    @Override
    public String getLoading() {
        return "Carregando, aguarde.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        return "pt-br";
    }
}
