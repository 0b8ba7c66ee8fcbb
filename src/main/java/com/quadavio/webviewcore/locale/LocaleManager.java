package com.quadavio.webviewcore.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language of the web view core's own texts. Codes are "zh-cn", "zh-tw", "en-us", "ko-kr",
 * "ja-jp" (any case, "_" or "-"), or the short ones "cn", "tw", "hk", "kr", "jp" and other
 * language tags. Until a language is chosen, texts follow the device.
 */
public class LocaleManager {

    private Locale mLocale;

    public static LocaleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Takes the context's language unless one was chosen before.
     */
    public void init(Context context) {
        if (mLocale == null) {
            mLocale = context.getResources().getConfiguration().locale;
        }
    }

    public void initLanguage(Context context, String code) {
        setNewLanguage(code);
    }

    /**
     * An empty code goes back to the device language.
     */
    public void setNewLanguage(String code) {
        mLocale = toLocale(code);
    }

    /**
     * The string resId in the chosen language, or in the context's own when none is chosen.
     */
    public static String getString(Context context, int resId) {
        Locale locale = getInstance().mLocale;
        if (locale == null) {
            return context.getString(resId);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(resId);
    }

    private static Locale toLocale(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String lan = code.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        switch (lan) {
            case "cn":
            case "zh":
            case "zh-cn":
            case "zh-hans":
                return Locale.SIMPLIFIED_CHINESE;
            case "tw":
            case "hk":
            case "zh-tw":
            case "zh-hk":
            case "zh-mo":
            case "zh-hant":
                return Locale.TRADITIONAL_CHINESE;
            case "kr":
            case "ko":
            case "ko-kr":
                return Locale.KOREA;
            case "jp":
            case "ja":
            case "ja-jp":
                return Locale.JAPAN;
            case "en":
            case "en-us":
                return Locale.US;
            default:
                return Locale.forLanguageTag(lan);
        }
    }

    private static class SingletonHolder {
        private static final LocaleManager INSTANCE = new LocaleManager();
    }
}
