/*
 * Supplies the Russian strings for the user-agreement prompt, its exit confirmation and the
 * document viewer, as the LocalLanguage implementation with code ru-ru. getBody reads termsUrl and
 * privacyUrl from the userProtocol section of the UserProtocol singleton's config loader. It
 * replaces their {language} placeholder with ru-ru and makes the two document names in the body
 * clickable. Each click forwards its URL to the ClickSpan that setClickSpan stored last; the
 * remaining getters return fixed labels.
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

public class Russian implements LocalLanguage {

    private final Context context;
    /**
     * The spans read this field at click time, so a listener set after getBody still takes effect;
     * while it is null, clicks are ignored.
     */
    private ClickSpan clickSpan;

    public Russian(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "УВЕДОМЛЕНИЕ О ПОЛИТИКЕ КОНФИДЕНЦИАЛЬНОСТИ ИГРЫ";
    }

    @Override
    public SpannableString getBody() {
        String body = "Для защиты ваших прав перед началом игры внимательно ознакомьтесь и согласитесь с условиями нашей Политики конфиденциальности и Пользовательского соглашения тестирования игры.\n" +
                "Нажимая [Продолжить], чтобы начать использовать этот продукт и (или) сервис, вы подтверждаете, что понимаете и принимаете условия указанных Соглашения и Политики.";
        SpannableString spannableString = new SpannableString(body);
        String termsPhrase = "Пользовательского соглашения тестирования игры";
        String privacyPhrase = "Политики конфиденциальности";
        // Both URLs default to empty when the config or a key is absent, and clicks then pass an
        // empty string to openUrl.
        String tUrl = "";
        String pUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject userProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (userProtocol.has("termsUrl")) {
                // Example: docs/{language}/terms becomes docs/ru-ru/terms, matching
                // getLanguageCode.
                tUrl = userProtocol.optString("termsUrl", "").replace("{language}", "ru-ru");
            }
            if (userProtocol.has("privacyUrl")) {
                pUrl = userProtocol.optString("privacyUrl", "").replace("{language}", "ru-ru");
            }
        }
        // The phrase is in the genitive form body uses, 46 characters long. If the body's wording
        // or grammatical case changes, this string must change too, or indexOf gives -1 and
        // setSpan throws.
        int startIndexUseService = body.indexOf(termsPhrase);
        // The anonymous span needs an effectively final copy because tUrl is reassigned above.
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
                // Starts from the default link look, then forces the color, underline and bold and
                // drops any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, startIndexUseService, startIndexUseService + termsPhrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This 27-character phrase first occurs in the opening sentence; the later lone Политики
        // is left unlinked.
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
        return "Не соглашаюсь";
    }

    @Override
    public String getConfirm() {
        return "Продолжить";
    }

    @Override
    public String getSystemNotice() {
        return "Системное уведомление";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // No spans are set here, and the names appear in another grammatical case, so nothing in
        // this text is clickable.
        return new SpannableString("Перед началом игры ознакомьтесь с Политикой конфиденциальности и Пользовательским соглашением тестирования игры и примите их условия. Если вы не согласны с указанными Соглашением и Политикой, игра будет закрыта.");
    }

    @Override
    public String getExit() {
        return "Выйти";
    }

    @Override
    public String getReRead() {
        return "Ознакомиться снова";
    }

    @Override
    public String getWebViewTitle() {
        return "УСЛОВИЯ И ПРАВИЛА";
    }

    @Override
    public String getNetWorkError() {
        return "Ошибка сети.";
    }

    @Override
    public String getRefresh() {
        return "Обновить";
    }

    @Override
    public String getLoading() {
        return "Идет загрузка, подождите...";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        return "ru-ru";
    }
}
