/*
 * Looks up resource identifiers by name at run time in the host app's package and keeps them in
 * static holder objects. initIfNot must succeed before draw, id or style are read, because those
 * fields stay null until then. The nested classes also read m_res and m_pkgName in their field
 * initializers, so they only work after those two are set. Calls after a successful one do
 * nothing.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.content.res.Resources;

public class Res {

    private static boolean m_isInited = false;
    private static Resources m_res;
    private static String m_pkgName;

    public static Draw draw;
    public static ID id;
    public static Style style;

    public static void initIfNot(Context context) {
        // A null context returns without setting m_isInited, so a later call with a valid context
        // can still initialise.
        if (m_isInited || context == null) {
            return;
        }
        m_isInited = true;
        m_res = context.getResources();
        m_pkgName = context.getPackageName();

        // These objects must be created after m_res and m_pkgName are assigned above, because each
        // one resolves its fields when it is constructed.
        id = new ID();
        style = new Style();
        draw = new Draw();
    }

    public static class Style {
        private static final String TYPE = "style";

        /**
         * getIdentifier returns 0 when the package has no resource with that name and type.
         */
        public int CUSTOM_DIALOG = m_res.getIdentifier("UserSplashProtocolCustomDialog", TYPE, m_pkgName);

        public int CUSTOM_DIALOG_BACKGROUND = m_res.getIdentifier("UserSplashProtocolCustomDialogBackGround", TYPE, m_pkgName);
    }

    public static class Draw {
        /**
         * The first eight fields below are looked up under the drawable type, and only the last
         * four use TYPE.
         */
        private static final String TYPE = "mipmap";
        public int U8_SPLASH_PROTOCOL_BTN_CLOSE = m_res.getIdentifier("u8_splash_protocol_btn_close", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_BTN_RETURN = m_res.getIdentifier("u8_splash_protocol_btn_return", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR = m_res.getIdentifier("u8_splash_protocol_img_net_work_error", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_BTN_CLOSE_GRAY = m_res.getIdentifier("u8_splash_protocol_btn_close_gray", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_BTN_RETURN_GRAY = m_res.getIdentifier("u8_splash_protocol_btn_return_gray", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR_DARK = m_res.getIdentifier("u8_splash_protocol_img_net_work_error_dark", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_LOADING_GIF_DARK= m_res.getIdentifier("u8_splash_protocol_loading_dark_gif", "drawable", m_pkgName);
        public int U8_SPLASH_PROTOCOL_LOADING_GIF= m_res.getIdentifier("u8_splash_protocol_loading_gif", "drawable", m_pkgName);
        public int HG_USER_PROTOCOL_BTN_CONFIRM = m_res.getIdentifier("hg_user_protocol_btn_confirm", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_BTN_CANCEL = m_res.getIdentifier("hg_user_protocol_btn_cancel", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_BG_TOP = m_res.getIdentifier("hg_user_protocol_bg_top", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_BG_BOTTOM = m_res.getIdentifier("hg_user_protocol_bg_bottom", TYPE, m_pkgName);
    }

    public static class ID {
        private static final String TYPE = "id";

        /**
         * Unlike Style and Draw, these fields hold fixed values and are not looked up by name.
         */
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL = android.R.attr.theme;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM = android.R.attr.label;
        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL = 0x02010000;
        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM = 0x02010001;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE = android.R.id.background;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_TITLE = android.R.id.checkbox;
        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW = 0x03030000;
        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE = 0x03010000;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT = 0x04010000;

    }
}
