package com.quadavio.userprotocolplugin.language;

import android.text.SpannableString;

/**
 * The texts of the privacy notice, the confirm-exit notice and the terms page in one language.
 */
public interface LocalLanguage {

    String getTitle();

    SpannableString getBody();

    String getCancel();

    String getConfirm();

    String getSystemNotice();

    SpannableString getConfirmExitText();

    String getExit();

    String getReRead();

    String getWebViewTitle();

    String getNetWorkError();

    String getRefresh();

    String getLoading();

    void setClickSpan(ClickSpan clickSpan);

    String getLanguageCode();
}
