package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.view.ViewGroup;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.language.LocalLanguage;

/**
 * The privacy notice: the language's title and body with its links, Disagree and Continue.
 */
public class UserNoticeLayout extends UserBaseLayout {

    public UserNoticeLayout(Context context, LocalLanguage language) {
        super(context, true);
        titleText = language.getTitle();
        body = language.getBody();
        cancelText = language.getCancel();
        confirmText = language.getConfirm();
        refresh();
        getBgView().setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT);
        ViewGroup column = getColumn(this);
        column.getChildAt(0).setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_TITLE);
        column.getChildAt(2).setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE);
        setButtonIds(this, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL, Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM);
    }

    /**
     * UserBaseLayout keeps its views to itself; they are reached by their places. The card holds
     * the top image, the bottom image, then this column: title, spacer, notice, spacer, buttons.
     */
    private static ViewGroup getColumn(UserBaseLayout layout) {
        return (ViewGroup) layout.getBgView().getChildAt(2);
    }

    /**
     * The button row holds the cancel button, then the confirm button.
     */
    static void setButtonIds(UserBaseLayout layout, int cancelId, int confirmId) {
        ViewGroup buttons = (ViewGroup) getColumn(layout).getChildAt(4);
        buttons.getChildAt(0).setId(cancelId);
        buttons.getChildAt(1).setId(confirmId);
    }
}
