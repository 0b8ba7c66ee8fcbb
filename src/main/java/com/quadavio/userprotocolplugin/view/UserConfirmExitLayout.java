package com.quadavio.userprotocolplugin.view;

import android.content.Context;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.language.LocalLanguage;

/**
 * Shown after Disagree: the system notice that the game ends without consent, Exit and Read Again.
 */
public class UserConfirmExitLayout extends UserBaseLayout {

    public UserConfirmExitLayout(Context context, LocalLanguage language) {
        super(context, true);
        titleText = language.getSystemNotice();
        body = language.getConfirmExitText();
        cancelText = language.getExit();
        confirmText = language.getReRead();
        refresh();
        UserNoticeLayout.setButtonIds(this, Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL, Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM);
    }
}
