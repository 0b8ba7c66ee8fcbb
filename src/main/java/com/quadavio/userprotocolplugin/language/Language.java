/*
 * Holds one shared LocalLanguage chosen by setLanguage, which UserProtocol calls from init and
 * from its own setLanguage. Codes are matched as lowercase language-country pairs, so "ZH-CN" and
 * "zh-cn" pick the same texts. The four text getters pass through to the current texts and need
 * setLanguage to have run first.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;

import java.util.Locale;

/**
 * Holds the current language's texts; the terms page reads them from here.
 */
public class Language {

    private static Language instance;

    /**
     * Replaced on every setLanguage call; earlier texts are not kept.
     */
    private LocalLanguage localLanguage;

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /**
     * Picks the texts by a code as the language classes' getLanguageCode give it, in any case.
     * zh-cn in region "sg" gives the overseas Simplified Chinese; an unknown code gives English.
     */
    public void setLanguage(Context context, String code, String region) {
        // A null code becomes empty and falls through to English. For example, "zh-CN" lowercases
        // to "zh-cn"; with region "sg" it picks SimpleChineseOverSea, and with any other region
        // SimpleChinese.
        switch (code == null ? "" : code.toLowerCase(Locale.ROOT)) {
            case "zh-cn":
                // The region is compared exactly, so "SG" or "sg " does not match.
                localLanguage = "sg".equals(region) ? new SimpleChineseOverSea(context) : new SimpleChinese(context);
                break;
            case "zh-tw":
                localLanguage = new TraditionalChinese(context);
                break;
            case "ja-jp":
                localLanguage = new Japanese(context);
                break;
            case "ko-kr":
                localLanguage = new Korean(context);
                break;
            case "th-th":
                localLanguage = new Thai(context);
                break;
            case "vi-vn":
                localLanguage = new Vietnamese();
                break;
            case "id-id":
                localLanguage = new Indonesian(context);
                break;
            case "es-mx":
                localLanguage = new Spanish(context);
                break;
            case "pt-br":
                localLanguage = new Portuguese(context);
                break;
            case "fr-fr":
                localLanguage = new French(context);
                break;
            case "de-de":
                localLanguage = new German(context);
                break;
            case "it-it":
                localLanguage = new Italian(context);
                break;
            case "ru-ru":
                localLanguage = new Russian(context);
                break;
            // Also reached by bare codes such as "en" or "zh", and by other regions of a listed
            // language, such as "es-es" or "fr-ca".
            default:
                localLanguage = new English(context);
                break;
        }
    }

    /**
     * Null until setLanguage has been called.
     */
    public LocalLanguage getLocalLanguage() {
        return localLanguage;
    }

    /**
     * Needs setLanguage first, since localLanguage is read without a check.
     */
    public String getWebViewTitle() {
        return localLanguage.getWebViewTitle();
    }

    public String getNetWorkError() {
        return localLanguage.getNetWorkError();
    }

    public String getRefresh() {
        return localLanguage.getRefresh();
    }

    public String getLoading() {
        return localLanguage.getLoading();
    }
}
