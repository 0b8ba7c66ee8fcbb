/*
 * Resolves the host application's resource identifiers by name at runtime through
 * Resources.getIdentifier. initIfNot captures the Resources and the package name once, then builds
 * one holder object per resource type. Each holder's field initializers call getIdentifier with
 * those captured values, so no holder may be created before initIfNot has run with a non-null
 * Context. getString reads text through the same Resources and returns null until initialization
 * has happened.
 */
package com.quadavio.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public final class Res {
    /**
     * Set on the first non-null Context and never reset, so later calls to initIfNot with another
     * Context keep the first one's resources.
     */
    private static boolean m_isInited = false;

    static private Resources m_res;
    static private String m_pkgName;

    public static Layout layout;
    public static ID id;
    public static StringVal string;
    public static Anim anim;
    public static Draw draw;

    /**
     * A null Context returns without setting the flag, so a later call with a valid Context can
     * still initialize.
     */
    public static void initIfNot(Context ctx) {
        if(m_isInited || ctx == null)
            return;
        m_isInited = true;

        m_res = ctx.getResources();

        m_pkgName = ctx.getPackageName();

        // The holders are created only after m_res and m_pkgName are assigned, because their field
        // initializers read both; creating them earlier would call getIdentifier on a null
        // Resources.
        layout = new Layout();
        id = new ID();
        string = new StringVal();
        anim = new Anim();
        draw = new Draw();
    }

    /**
     * Synchronized on the Res class; returns null before initIfNot has succeeded.
     */
    public synchronized static String getString(int identifier)
    {
        if(!m_isInited)
            return null;

        String ret = m_res.getString(identifier);
        // An empty result is logged as a likely stale strings file, but it is still returned to
        // the caller.
        if(TextUtils.isNullOrEmpty(ret)) {
            Log.e("HGSDK", "getString encounters invalid identifier, please check whether string.xml is update-to-date");
        }
        return ret;
    }

    /**
     * The fields are instance fields, not static ones, so the lookups in this and every other
     * holder run when initIfNot constructs the holder rather than when the class loads.
     */
    public static class Layout {
        private static final String TYPE = "layout";

        /**
         * getIdentifier returns 0 when no resource with that name and type exists in the package,
         * so a 0 in any holder field means the named resource was not packaged.
         */
        public int BRIDGE_LAYOUT = m_res.getIdentifier("hg_bridge_layout", TYPE, m_pkgName);
        public int NETWORK_LOADING = m_res.getIdentifier("hg_network_loading", TYPE, m_pkgName);
        public int PANEL_PREPAY = m_res.getIdentifier("hg_panel_prepay", TYPE, m_pkgName);
        public int PAGEPAY_LAYOUT = m_res.getIdentifier("hg_pagepay_view", TYPE, m_pkgName);
        public int PAYRESULT = m_res.getIdentifier("hg_payresult", TYPE, m_pkgName);
    }

    /**
     * View identifiers looked up under the id type, with one button, icon, label and
     * selection-flag entry for each of the three payment types.
     */
    public static class ID {
        private static final String TYPE = "id";

        public int BTN_PAYMENT_SELECT = m_res.getIdentifier("hg_btn_select", TYPE, m_pkgName);
        public int BTN_PAYMENT_CANCEL = m_res.getIdentifier("hg_btn_cancel", TYPE, m_pkgName);

        // payment group
        public int BTN_PAYMENT_GROUP = m_res.getIdentifier("hg_pay_btn_group", TYPE, m_pkgName);

        // payment method item layout
        public int BTN_WECHAT = m_res.getIdentifier("hg_btn_wechat", TYPE, m_pkgName);
        public int BTN_ALIPAY = m_res.getIdentifier("hg_btn_alipay", TYPE, m_pkgName);
        public int BTN_HUABEI = m_res.getIdentifier("hg_btn_huabei", TYPE, m_pkgName);

        public int IV_ICON_WECHAT = m_res.getIdentifier("hg_icon_wechat", TYPE, m_pkgName);
        public int IV_ICON_ALIPAY = m_res.getIdentifier("hg_icon_alipay", TYPE, m_pkgName);
        public int IV_ICON_HUABEI = m_res.getIdentifier("hg_icon_huabei", TYPE, m_pkgName);

        public int TV_WECHAT = m_res.getIdentifier("hg_tv_wechat", TYPE, m_pkgName);
        public int TV_ALIPAY = m_res.getIdentifier("hg_tv_alipay", TYPE, m_pkgName);
        public int TV_HUABEI = m_res.getIdentifier("hg_tv_huabei", TYPE, m_pkgName);

        public int FLAG_WECHAT = m_res.getIdentifier("hg_pay_flag_wechat", TYPE, m_pkgName);
        public int FLAG_ALIPAY = m_res.getIdentifier("hg_pay_flag_alipay", TYPE, m_pkgName);
        public int FLAG_HUABEI = m_res.getIdentifier("hg_pay_flag_huabei", TYPE, m_pkgName);

        public int VIEW_PAGEPAY = m_res.getIdentifier("hg_pagepay_web", TYPE, m_pkgName);
        public int TITLE_PAGEPAY = m_res.getIdentifier("hg_pagepay_title", TYPE, m_pkgName);
        public int BTN_PAYPAGE_RETURN = m_res.getIdentifier("hg_pagepay_btn_return", TYPE, m_pkgName);
        public int BTN_PAYPAGE_CLOSE = m_res.getIdentifier("hg_pagepay_btn_close", TYPE, m_pkgName);

        public int LL_PAYMENT_RETRY = m_res.getIdentifier("hg_ll_payment_retry", TYPE, m_pkgName);
        public int LL_PAYMENT_CANCEL = m_res.getIdentifier("hg_ll_payment_cancel", TYPE, m_pkgName);
        public int BTN_PAYMENT_RETRY_SELECT = m_res.getIdentifier("hg_btn_payment_retry_select", TYPE, m_pkgName);
        public int BTN_PAYMENT_RETRY_CANCEL = m_res.getIdentifier("hg_btn_payment_retry_cancel", TYPE, m_pkgName);

    }

    /**
     * Identifiers of string resources; pass them to Res.getString to read the text.
     */
    public static class StringVal {
        private static final String TYPE = "string";

        public int HG_PAY_USER_CANCELED = m_res.getIdentifier("hg_pay_user_canceled", TYPE, m_pkgName);
        public int HG_NETWORK_TIMEOUT = m_res.getIdentifier("hg_network_timeout", TYPE, m_pkgName);
        public int HG_NETWORK_ERROR = m_res.getIdentifier("hg_network_error", TYPE, m_pkgName);
        public int HG_WECHAT_NOT_INSTALLED = m_res.getIdentifier("hg_wechat_not_installed", TYPE, m_pkgName);
        public int HG_WECHAT_NOT_SUPPORTED = m_res.getIdentifier("hg_wechat_not_supported", TYPE, m_pkgName);
        public int HG_WECHAT_PAY_FAILED_WITH_ERROR = m_res.getIdentifier("hg_wechat_pay_failed_with_error", TYPE, m_pkgName);
        public int HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR = m_res.getIdentifier("hg_wechat_pay_create_order_response_error", TYPE, m_pkgName);
        public int HG_ALIPAY_PAY_CREATE_ORDER_RESPONSE_ERROR = m_res.getIdentifier("hg_alipay_pay_create_order_response_error", TYPE, m_pkgName);
        public int HG_HUABEI_PAY_CREATE_ORDER_RESPONSE_ERROR = m_res.getIdentifier("hg_huabei_pay_create_order_response_error", TYPE, m_pkgName);
        public int HG_WECHAT_PAY_SDK_ERROR = m_res.getIdentifier("hg_wechat_pay_sdk_error", TYPE, m_pkgName);
        public int HG_CONFIRM_PAY_TIMEOUT = m_res.getIdentifier("hg_confirm_pay_timeout", TYPE, m_pkgName);
        public int HG_CONFIRM_PAY_ERROR = m_res.getIdentifier("hg_confirm_pay_error", TYPE, m_pkgName);
        public int HG_CONFIRM_PAY_FAILED = m_res.getIdentifier("hg_confirm_pay_failed", TYPE, m_pkgName);
        public int HG_DIALOG_OK = m_res.getIdentifier("hg_dialog_ok", TYPE, m_pkgName);
        public int HG_ALIPAY_INTERNAL_ERROR = m_res.getIdentifier("hg_alipay_internal_error", TYPE, m_pkgName);
        public int HG_CREATE_ORDER_SERVICE_ERROR = m_res.getIdentifier("hg_create_order_service_error", TYPE, m_pkgName);
    }

    /**
     * Identifiers of animation resources looked up under the anim type.
     */
    public static class Anim {
        private static final String TYPE = "anim";

        public int ACT_FADE_IN = m_res.getIdentifier("hg_act_fadein", TYPE, m_pkgName);
        public int ACT_FADE_OUT = m_res.getIdentifier("hg_act_fadeout", TYPE, m_pkgName);
        public int ACT_STAY = m_res.getIdentifier("hg_act_stay", TYPE, m_pkgName);
    }

    /**
     * Drawable identifiers for the selected and unselected states of an item.
     */
    public static class Draw {
        private static final String TYPE = "drawable";

        public int ITEM_SELECT_YES = m_res.getIdentifier("hg_icon_select_true", TYPE, m_pkgName);
        public int ITEM_SELECT_NO = m_res.getIdentifier("hg_icon_select_false", TYPE, m_pkgName);
    }
}
