package com.quadavio.webview.skin;

public final class R {
  private R() {}

  public static final class id {
    public static final int hg_wv_load_ak_base = 2131296518;
    public static final int hg_wv_load_ak_max = 2131296519;

    private id() {}
  }
  public static final class layout {
    public static final int hg_wv_loading_layout_ef = 2131492896;

    private layout() {}
  }
  public static final class color {
    public static final int mini_web_button_bg_color = 2131034224;
    public static final int mini_web_button_pressed_bg_color = 2131034225;
    public static final int mini_web_button_text_color = 2131034226;
    public static final int mini_web_desc_text_color = 2131034227;
    public static final int mini_web_primary_color = 2131034228;
    public static final int mini_web_primary_color_dark = 2131034229;
    public static final int mini_web_text_color = 2131034230;
    public static final int mini_web_text_color_dark = 2131034231;
    public static final int mini_web_title_bar_color = 2131034232;
    public static final int mini_web_title_bar_color_dark = 2131034233;

    private color() {}
  }
  public static final class drawable {
    public static final int mini_web_icon_back = 2131165451;
    public static final int mini_web_icon_back_dark = 2131165452;
    public static final int mini_web_icon_back_dark_n = 2131165453;
    public static final int mini_web_icon_back_dark_p = 2131165454;
    public static final int mini_web_icon_back_n = 2131165455;
    public static final int mini_web_icon_back_p = 2131165456;
    public static final int mini_web_icon_back_tr = 2131165457;
    public static final int mini_web_icon_close = 2131165458;
    public static final int mini_web_icon_close_dark = 2131165459;
    public static final int mini_web_icon_close_dark_n = 2131165460;
    public static final int mini_web_icon_close_dark_p = 2131165461;
    public static final int mini_web_icon_close_n = 2131165462;
    public static final int mini_web_icon_close_p = 2131165463;
    public static final int mini_web_icon_close_tr = 2131165464;
    public static final int mini_web_icon_loading = 2131165465;
    public static final int mini_web_icon_loading_dark = 2131165466;
    public static final int mini_web_icon_net_error = 2131165467;
    public static final int mini_web_icon_net_error_dark = 2131165468;
    public static final int mini_web_icon_net_no_connect = 2131165469;
    public static final int mini_web_icon_net_no_connect_dark = 2131165470;
    public static final int mini_web_icon_other_net_error = 2131165471;
    public static final int mini_web_icon_other_net_error_dark = 2131165472;
    public static final int mini_web_icon_refresh = 2131165473;
    public static final int mini_web_icon_refresh_d = 2131165474;
    public static final int mini_web_icon_refresh_dark = 2131165475;
    public static final int mini_web_icon_refresh_dark_d = 2131165476;
    public static final int mini_web_icon_refresh_dark_n = 2131165477;
    public static final int mini_web_icon_refresh_dark_p = 2131165478;
    public static final int mini_web_icon_refresh_n = 2131165479;
    public static final int mini_web_icon_refresh_p = 2131165480;
    public static final int mini_web_icon_refresh_tr = 2131165481;
    public static final int mini_web_icon_tr_bg = 2131165482;
    public static final int mini_web_icon_tr_bg_n = 2131165483;
    public static final int mini_web_icon_tr_bg_p = 2131165484;
    public static final int mini_web_refresh_button_bg = 2131165485;
    public static final int mini_web_refresh_button_bg_n = 2131165486;
    public static final int mini_web_refresh_button_bg_p = 2131165487;

    private drawable() {}
  }
  public static final class mipmap {
    public static final int hg_wv_loading_back_ef = 2131558402;
    public static final int hg_wv_loading_forward_ef = 2131558403;

    private mipmap() {}
  }
}
