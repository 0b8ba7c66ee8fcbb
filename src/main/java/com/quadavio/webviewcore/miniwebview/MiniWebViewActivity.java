/*
 * Displays one web page in a full-screen activity: a title bar with back, close and refresh
 * buttons sits above a WebViewEngine, with a loading panel and three error panels. onCreate reads
 * its options from intent extras, which fall back to the mini web view config. It then requests an
 * orientation, creates the engine, inflates the layout and calls initView. initView rebinds every
 * view, moves the WebView into the new container, starts or repeats the load, and applies
 * safe-area margins and the theme; onConfigurationChanged re-inflates the layout and runs initView
 * again. Engine callbacks switch between the web content and the panels, re-enable refresh and
 * report to one static listener. close() sends an in-package broadcast that the registered
 * receiver turns into finish().
 */
package com.quadavio.webviewcore.miniwebview;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.BaseActivity;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.NetWorkUtils;
import com.quadavio.webviewcore.utils.ResourceUtils;

import java.util.HashMap;

/**
 * Acts as the engine's event listener, so page start, finish, error, timeout, title, new-window
 * and URL-override events from the WebViewEngine built in onCreate all arrive in this activity.
 */
public class MiniWebViewActivity extends BaseActivity implements WebViewEngineEventListener {

    /**
     * 导航栏-关闭按钮
     */
    private ImageView imClose;
    /** 导航栏-关闭按钮原有的margin */
    private int[] imCloseOriginMargin;
    /**
     * 导航栏-返回按钮
     */
    private ImageView imBack;
    /** 导航栏-返回按钮原有的margin */
    private int[] imBackOriginMargin;
    /**
     * 导航栏
     */
    private RelativeLayout rlTitleBar;
    /** 导航栏原有的margin */
    private int[] rlTitleBarOriginMargin;
    /**
     * 导航栏-标题
     */
    private TextView tvTitle;
    /**
     * 导航栏-刷新按钮
     */
    private ImageView imRefresh;
    /**
     * 导航栏-分割线
     */
    private View titleBarDivider;
    /**
     * webView容器
     */
    private FrameLayout mWebViewContainer;
    /**
     * loading页面
     */
    private RelativeLayout rlLoading;
    /**
     * loading加载图标
     */
    private MiniLoadingView loadingView;
    /**
     * 无网页面
     */
    private RelativeLayout rlNetNoConnect;
    /**
     * 网络异常页面
     */
    private RelativeLayout rlNetError;
    /**
     * 其他网络错误页面
     */
    private RelativeLayout rlNetOtherError;
    /**
     * 其他网络错误页面 文本提示
     */
    private TextView tvTips;
    /**
     * 刷新按钮
     */
    private Button btnRefresh;
    /**
     * 导航栏
     */
    private RelativeLayout rlNgBar;
    /**
     * 网页内容区域
     */
    private RelativeLayout rlWebViewContent;
    /**
     * 默认页面
     */
    private RelativeLayout rlWebViewDefault;
    /**
     * 是否显示导航栏
     */
    private boolean isVisibleTitleBar = true;
    /**
     * 是否显示状态栏
     */
    private boolean isVisibleStatusBar = false;
    /**
     * 标题内容
     */
    private String currTitle = "";
    /**
     * WEBVIEW
     */
    private WebViewEngine mWebView;
    /**
     * 主题配置
     */
    private int mThemeMode;
    /** 屏幕方向 */
    private int mScreenOrientation;
    /**
     * 是否第一次加载
     */
    private boolean isFirst = true;
    /** 入场动画方式 */
    private int mEnterAnimation;
    /** 目标url */
    private String mTargetUrl;

    /**
     * Static, so one listener set through setEventListener serves every instance; onDestroy calls
     * onClose, page callbacks call onLoadSuccess or onLoadFailed, and every call is skipped while
     * it is null.
     */
    private static MiniWebViewEventListener eventListener;

    /**
     * Returns true only when the device is online and the current orientation does not contradict
     * the configured one. When offline it shows the no-connect panel. A mismatch returns false
     * without changing any view: for example, LANDSCAPE is configured while the screen is still
     * portrait right after onCreate requests the turn. The initView call made after the turn then
     * starts the load. Any orientation setting other than LANDSCAPE or PORTRAIT accepts both
     * orientations.
     */
    private boolean checkLoadEnvironment() {
        if (!NetWorkUtils.isNetConnection(this)) {
            showNetNoConnectView();
            // Refresh starts disabled in initView; enabling it here lets the user retry from the
            // title bar while offline.
            imRefresh.setEnabled(true);
            return false;
        }
        int currOrientation = getResources().getConfiguration().orientation;
        if (mScreenOrientation == Constants.ScreenOrientation.LANDSCAPE) {
            if (currOrientation == Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
        } else if (mScreenOrientation == Constants.ScreenOrientation.PORTRAIT) {
            if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static, so code holding no reference to the activity can close it. setPackage keeps the
     * broadcast inside this application, and its action matches the filter used when onCreate
     * registers closeReceiver. Every instance that has registered the receiver finishes.
     */
    public static void close() {
        Intent intent = new Intent();
        intent.setPackage(WebViewSdk.getApplication().getPackageName());
        intent.setAction("com.quadavio.webviewcore.CLOSE_MINI");
        WebViewSdk.getApplication().sendBroadcast(intent);
    }

    /**
     * The bar, title and divider are hidden, but the three buttons stay styled with the _tr
     * drawables. showLightView and showDarkView only restyle the buttons while the title bar is
     * visible, so these drawables are kept.
     */
    private void hideTitleBar() {
        rlNgBar.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        titleBarDivider.setVisibility(View.GONE);
        imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back_tr"));
        imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close_tr"));
        imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh_tr"));
    }

    /**
     * Needs recordSafeAreaViewMargin to have run first, because resetSafeAreaViewMargin reads the
     * saved arrays. The reset matters because layoutSafeArea sets margins for one orientation
     * only. For example, a portrait pass sets the title bar's top margin to the inset; after a
     * turn to landscape only the button side margins are written, so without the reset the old top
     * margin would remain.
     */
    private void initThemeView() {
        // 横竖屏切换时需要还原默认的顶部偏移
        resetSafeAreaViewMargin();
        SafeArea safeArea = DisplayUtils.getSafeArea(this, isVisibleStatusBar, false);
        if (safeArea != null) layoutSafeArea(safeArea);

        if (!isVisibleTitleBar) {
            hideTitleBar();
            // With no title bar the content block loses its top offset and the page starts at the
            // top of the layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlWebViewContent.getLayoutParams();
            params.topMargin = 0;
            rlWebViewContent.setLayoutParams(params);
        }

        // 0 跟随系统 1 深色 2 浅色
        if (mThemeMode == Constants.ThemeMode.AUTO) {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            int currMode = uiModeManager.getNightMode();
            // Automatic and custom night modes are read from the current configuration.
            if (currMode == UiModeManager.MODE_NIGHT_YES || (currMode != UiModeManager.MODE_NIGHT_NO
                    && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                // AUTO is resolved here only once: mThemeMode is overwritten with DARK or LIGHT,
                // so later calls after a rotation reuse that result instead of reading the system
                // mode again.
                mThemeMode = Constants.ThemeMode.DARK;
            } else {
                mThemeMode = Constants.ThemeMode.LIGHT;
            }
        }

        // Only LIGHT and DARK are handled; any other value leaves the colors and icons as inflated
        // from the layout.
        switch (mThemeMode) {
            case Constants.ThemeMode.LIGHT:
                showLightView();
                break;
            case Constants.ThemeMode.DARK:
                showDarkView();
                break;
        }
    }

    /**
     * Runs after every setContentView, from onCreate and onConfigurationChanged. On a second call
     * mWebViewContainer still points at the old container. removeAllViews detaches the WebView
     * from it, because Android refuses to add a view that already has a parent into the newly
     * inflated container.
     */
    private void initView() {
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }
        mWebViewContainer = findViewById(R.id.webview_container);
        rlNetNoConnect = findViewById(R.id.mini_web_net_no_connect_ll);
        rlLoading = findViewById(R.id.web_loading);
        rlNetError = findViewById(R.id.mini_web_net_error_ll);
        rlNetOtherError = findViewById(R.id.mini_web_net_other_error_ll);
        tvTips = findViewById(R.id.mini_web_net_other_error_text);
        tvTitle = findViewById(R.id.title);
        // currTitle survives re-inflation, so a title received before a rotation is shown again on
        // the fresh layout.
        if (!TextUtils.isEmpty(currTitle)) tvTitle.setText(currTitle);
        rlNgBar = findViewById(R.id.web_view_ng_bar);
        rlWebViewContent = findViewById(R.id.web_view_content);
        rlWebViewDefault = findViewById(R.id.web_default);
        rlTitleBar = findViewById(R.id.title_bar);
        btnRefresh = findViewById(R.id.mini_web_refresh);
        imClose = findViewById(R.id.bt_close);
        imBack = findViewById(R.id.bt_back);
        imRefresh = findViewById(R.id.refresh);
        // Refresh stays disabled until a page finishes, fails or times out, or the offline check
        // enables it.
        imRefresh.setEnabled(false);
        titleBarDivider = findViewById(R.id.title_bar_divider);
        loadingView = findViewById(R.id.mini_web_loading);

        // The same WebView instance is reused across re-inflations, so its history and loaded page
        // survive a rotation.
        mWebViewContainer.addView(mWebView.getWebView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // On a later call, such as after a rotation, reload() sees isFirst as false and reloads
        // the current page rather than the target URL. When the URL is empty, no load is started.
        if (!TextUtils.isEmpty(mTargetUrl) && checkLoadEnvironment()) {
            showLoading();
            reload();
        }

        // 刷新按钮
        int buttonTextColorId = ResourceUtils.getInstance().getColorId(this, "mini_web_button_text_color");
        int refreshButtonTextColor = getResources().getColor(buttonTextColorId);
        btnRefresh.setTextColor(refreshButtonTextColor);
        int refreshButtonBgId = ResourceUtils.getInstance().getDrawableId(this, "mini_web_refresh_button_bg");
        btnRefresh.setBackgroundResource(refreshButtonBgId);
        // The panel's refresh button only retries the load. Unlike the title-bar refresh, it sends
        // no tracking event and does not disable imRefresh.
        btnRefresh.setOnClickListener(v -> {
            if (checkLoadEnvironment()) reload();
        });
        // 关闭
        imClose.setOnClickListener(v -> {
            // 数据埋点
            HashMap<String, Object> map = new HashMap<>();
            // Close reports both the URL the activity was opened with and the page currently
            // shown, then finishes.
            map.put("entry_url", mWebView.getOriginUrl());
            map.put("cur_url", mWebView.getCurrUrl());
            mWebView.track("mini_wv_nav_close", map);

            this.finish();
        });
        // 返回
        imBack.setOnClickListener(v -> {
            // 数据埋点
            HashMap<String, Object> map = new HashMap<>();
            map.put("entry_url", mWebView.getOriginUrl());
            map.put("cur_url", mWebView.getCurrUrl());

            // goBack returns the history entry it moved to, or null when there is nowhere to go
            // back to, and then the activity closes.
            WebHistoryItem item = mWebView.goBack();
            if (item != null) {
                map.put("target_url", item.getUrl());
                if (tvTitle != null && !TextUtils.isEmpty(item.getTitle())) {
                    currTitle = item.getTitle();
                    tvTitle.setText(item.getTitle());
                }
            } else {
                this.finish();
            }

            // The back event is sent in both cases; target_url is only present when a history
            // entry was found.
            mWebView.track("mini_wv_nav_back", map);
        });
        // 刷新
        imRefresh.setOnClickListener(v -> {
            // 数据埋点
            HashMap<String, Object> map = new HashMap<>();
            map.put("entry_url", mWebView.getOriginUrl());
            map.put("cur_url", mWebView.getCurrUrl());
            mWebView.track("mini_wv_nav_refresh", map);

            // The refresh event is tracked even when the environment check fails.
            if (!checkLoadEnvironment()) return;
            // Disabling the button stops repeated taps until a page callback enables it again.
            imRefresh.setEnabled(false);
            reload();
        });

        // Must come before initThemeView so the margin arrays exist when resetSafeAreaViewMargin
        // reads them. The snapshot is taken from the freshly inflated views, before any inset is
        // applied.
        recordSafeAreaViewMargin();
        initThemeView();
    }

    /**
     * hideUi sets the window's status bar state first, to match isVisibleStatusBar. In landscape
     * the side insets become the close button's right margin and the back button's left margin; in
     * portrait only the title bar's top margin is set. The values replace the margins instead of
     * adding to them: a top inset of 80 makes the top margin 80, whatever it was before.
     */
    private void layoutSafeArea(SafeArea safeArea) {
        DisplayUtils.hideUi(getWindow(), isVisibleStatusBar, false);
        int currOrientation = getResources().getConfiguration().orientation;
        if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) imClose.getLayoutParams();
            rightParams.rightMargin = safeArea.right;
            imClose.setLayoutParams(rightParams);
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) imBack.getLayoutParams();
            leftParams.leftMargin = safeArea.left;
            imBack.setLayoutParams(leftParams);
        } else if (currOrientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
            params.topMargin = safeArea.top;
            rlTitleBar.setLayoutParams(params);
        }
    }

    private void recordSafeAreaViewMargin() {
        // Each array holds left, top, right and bottom in that order, matching the argument order
        // of setMargins in resetSafeAreaViewMargin.
        RelativeLayout.LayoutParams imCloseOrigin = (RelativeLayout.LayoutParams) imClose.getLayoutParams();
        imCloseOriginMargin = new int[]{imCloseOrigin.leftMargin, imCloseOrigin.topMargin, imCloseOrigin.rightMargin, imCloseOrigin.bottomMargin};
        RelativeLayout.LayoutParams imBackOrigin = (RelativeLayout.LayoutParams) imBack.getLayoutParams();
        imBackOriginMargin = new int[]{imBackOrigin.leftMargin, imBackOrigin.topMargin, imBackOrigin.rightMargin, imBackOrigin.bottomMargin};
        RelativeLayout.LayoutParams rlTitleBarParams = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        rlTitleBarOriginMargin = new int[]{rlTitleBarParams.leftMargin, rlTitleBarParams.topMargin, rlTitleBarParams.rightMargin, rlTitleBarParams.bottomMargin};
    }

    /**
     * isFirst is cleared by onPageStarted. Until a page has started, this loads mTargetUrl and
     * does nothing when it is empty. After that it reloads the WebView's current page: if the user
     * followed a link to page B and then pressed refresh, B is reloaded, not the target URL.
     */
    private void reload() {
        if (isFirst) {
            if (!TextUtils.isEmpty(mTargetUrl)) {
                showLoading();
                mWebView.loadUrl(mTargetUrl);
            }
        } else {
            showLoading();
            mWebView.reload();
        }
    }

    /** 恢复默认的顶部偏移 */
    private void resetSafeAreaViewMargin() {
        // Writes all four saved margins back onto the current views' layout params, undoing any
        // safe-area offsets from an earlier layoutSafeArea.
        RelativeLayout.LayoutParams imCloseParams = (RelativeLayout.LayoutParams) imClose.getLayoutParams();
        imCloseParams.setMargins(imCloseOriginMargin[0], imCloseOriginMargin[1], imCloseOriginMargin[2], imCloseOriginMargin[3]);
        imClose.setLayoutParams(imCloseParams);

        RelativeLayout.LayoutParams imBackParams = (RelativeLayout.LayoutParams) imBack.getLayoutParams();
        imBackParams.setMargins(imBackOriginMargin[0], imBackOriginMargin[1], imBackOriginMargin[2], imBackOriginMargin[3]);
        imBack.setLayoutParams(imBackParams);

        RelativeLayout.LayoutParams rlTitleBarParams = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        rlTitleBarParams.setMargins(rlTitleBarOriginMargin[0], rlTitleBarOriginMargin[1], rlTitleBarOriginMargin[2], rlTitleBarOriginMargin[3]);
        rlTitleBar.setLayoutParams(rlTitleBarParams);
    }

    /**
     * Replaces any earlier listener for all instances; passing null stops every callback.
     */
    public static void setEventListener(MiniWebViewEventListener listener) {
        eventListener = listener;
    }

    /**
     * Title-bar elements get the dark drawables only while the bar is shown. Each panel is
     * restyled only when its field is non-null. The description text uses the same color resource
     * in both themes.
     */
    private void showDarkView() {
        int bgColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_primary_color_dark"));
        int titleBarBgColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_title_bar_color_dark"));
        int descTextColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_desc_text_color"));
        if (isVisibleTitleBar) {
            rlNgBar.setBackgroundColor(titleBarBgColor);
            tvTitle.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_text_color_dark")));
            imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back_dark"));
            imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close_dark"));
            imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh_dark"));
            titleBarDivider.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_title_bar_divider_bg_dark"));
        }
        if (mWebViewContainer != null) mWebViewContainer.setBackgroundColor(bgColor);
        if (rlLoading != null) {
            rlLoading.setBackgroundColor(bgColor);
            ((TextView) findViewById(R.id.tv_web_loading)).setTextColor(descTextColor);
            if (loadingView != null) {
                loadingView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_loading_dark"));
            }
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setBackgroundColor(bgColor);
            findViewById(R.id.mini_web_net_no_connect).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_no_connect_dark"));
            ((TextView) findViewById(R.id.mini_web_net_no_connect_text)).setTextColor(descTextColor);
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setBackgroundColor(bgColor);
            findViewById(R.id.mini_web_net_other_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_other_net_error_dark"));
            ((TextView) findViewById(R.id.mini_web_net_other_error_text)).setTextColor(descTextColor);
        }
        if (rlNetError != null) {
            rlNetError.setBackgroundColor(bgColor);
            findViewById(R.id.mini_web_net_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_error_dark"));
            ((TextView) findViewById(R.id.mini_web_net_error_text)).setTextColor(descTextColor);
        }
        if (rlWebViewContent != null) rlWebViewContent.setBackgroundColor(bgColor);
        if (rlWebViewDefault != null) rlWebViewDefault.setBackgroundColor(bgColor);
    }

    /**
     * Mirrors showDarkView with the resource names that lack the _dark suffix; a themed view added
     * to one method needs the same change in the other.
     */
    private void showLightView() {
        int bgColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_primary_color"));
        int titleBarBgColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_title_bar_color"));
        int descTextColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_desc_text_color"));
        if (isVisibleTitleBar) {
            rlNgBar.setBackgroundColor(titleBarBgColor);
            tvTitle.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_text_color")));
            imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back"));
            imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close"));
            imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh"));
            titleBarDivider.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_title_bar_divider_bg"));
        }
        if (mWebViewContainer != null) mWebViewContainer.setBackgroundColor(bgColor);
        if (rlLoading != null) {
            rlLoading.setBackgroundColor(bgColor);
            ((TextView) findViewById(R.id.tv_web_loading)).setTextColor(descTextColor);
            if (loadingView != null) {
                loadingView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_loading"));
            }
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setBackgroundColor(bgColor);
            findViewById(R.id.mini_web_net_no_connect).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_no_connect"));
            ((TextView) findViewById(R.id.mini_web_net_no_connect_text)).setTextColor(descTextColor);
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setBackgroundColor(bgColor);
            findViewById(R.id.mini_web_net_other_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_other_net_error"));
            ((TextView) findViewById(R.id.mini_web_net_other_error_text)).setTextColor(descTextColor);
        }
        if (rlNetError != null) {
            rlNetError.setBackgroundColor(bgColor);
            findViewById(R.id.mini_web_net_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_error"));
            ((TextView) findViewById(R.id.mini_web_net_error_text)).setTextColor(descTextColor);
        }
        if (rlWebViewContent != null) rlWebViewContent.setBackgroundColor(bgColor);
        if (rlWebViewDefault != null) rlWebViewDefault.setBackgroundColor(bgColor);
    }

    /**
     * Hides the web content and every error panel. The loading text is fetched through
     * LocaleManager each time, so it follows the current locale.
     */
    private void showLoading() {
        if (mWebViewContainer != null) mWebViewContainer.setVisibility(View.GONE);
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_web_loading)).setText(LocaleManager.getString(this, R.string.mini_web_loading));
        }
        if (rlNetNoConnect != null) rlNetNoConnect.setVisibility(View.GONE);
        if (rlNetOtherError != null) rlNetOtherError.setVisibility(View.GONE);
        if (rlNetError != null) rlNetError.setVisibility(View.GONE);
    }

    /**
     * Used by onPageError for HTTP 404 only; every other code goes to showNetOtherErrorView.
     */
    private void showNetErrorView() {
        if (mWebViewContainer != null) mWebViewContainer.setVisibility(View.GONE);
        if (rlLoading != null) rlLoading.setVisibility(View.GONE);
        if (rlNetNoConnect != null) rlNetNoConnect.setVisibility(View.GONE);
        if (rlNetOtherError != null) rlNetOtherError.setVisibility(View.GONE);
        if (rlNetError != null) {
            rlNetError.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mini_web_net_error_text)).setText(LocaleManager.getString(this, R.string.mini_web_net_error));
        }
    }

    /**
     * Also relabels the panel's refresh button each time, since the layout can have been
     * re-inflated since the last call.
     */
    private void showNetNoConnectView() {
        if (mWebViewContainer != null) mWebViewContainer.setVisibility(View.GONE);
        if (rlLoading != null) rlLoading.setVisibility(View.GONE);
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mini_web_net_no_connect_text)).setText(LocaleManager.getString(this, R.string.mini_web_net_no_connect));
            ((TextView) findViewById(R.id.mini_web_refresh)).setText(LocaleManager.getString(this, R.string.mini_web_refresh));
        }
        if (rlNetOtherError != null) rlNetOtherError.setVisibility(View.GONE);
        if (rlNetError != null) rlNetError.setVisibility(View.GONE);
    }

    /**
     * The error code is the only argument given to the localized format string, so a timeout shows
     * WebViewClient.ERROR_TIMEOUT in the text.
     */
    private void showNetOtherErrorView(int errorCode) {
        if (mWebViewContainer != null) mWebViewContainer.setVisibility(View.GONE);
        if (rlLoading != null) rlLoading.setVisibility(View.GONE);
        if (rlNetNoConnect != null) rlNetNoConnect.setVisibility(View.GONE);
        if (rlNetOtherError != null) {
            rlNetOtherError.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mini_web_net_other_error_text)).setText(String.format(LocaleManager.getString(this, R.string.mini_web_other_net_error), errorCode));
        }
        if (rlNetError != null) rlNetError.setVisibility(View.GONE);

    }

    /**
     * The close button, the back actions and closeReceiver all end here. Calling
     * overridePendingTransition after super.finish sets the exit animation: DEFAULT turns it off
     * with zero resources, SLIDE_UP plays the two animation resources, and any other value keeps
     * the system default.
     */
    @Override
    public void finish() {
        super.finish();
        if (mEnterAnimation == Constants.EnterAnimation.DEFAULT) {
            overridePendingTransition(0, 0);
        } else if (mEnterAnimation == Constants.EnterAnimation.SLIDE_UP) {
            overridePendingTransition(R.anim.hg_wv_activity_fake, R.anim.hg_wv_activity_exit);
        }
    }

    @Override
    public void onBackPressed() {
        // Same history handling as the title-bar back button, but no tracking event is sent.
        if (mWebView != null) {
            WebHistoryItem item = mWebView.goBack();
            if (item == null) {
                finish();
            } else {
                if (tvTitle != null && !TextUtils.isEmpty(item.getTitle())) {
                    currTitle = item.getTitle();
                    tvTitle.setText(item.getTitle());
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The layout is re-inflated and isVisibleStatusBar recomputed: false in landscape, and in
     * portrait true only when the title bar is shown. Going from portrait with a title bar to
     * landscape therefore drops the status bar, and initView then computes the safe area without
     * it and repeats the load.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 配置变化时重新加载布局
        setContentView(R.layout.mini_webview_layout);
        ULog.d("onConfigurationChanged orientation: " + newConfig.orientation);
        // 横屏隐藏状态栏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isVisibleStatusBar = false;
        } else {
            if (isVisibleTitleBar) {
                isVisibleStatusBar = true;
            } else {
                // 竖屏在没有导航栏的情况下隐藏状态栏
                isVisibleStatusBar = false;
            }
        }
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing extras fall back to the mini web view config values. With no intent at all the
        // fields keep their initial values and mTargetUrl stays null, so initView starts no load.
        super.onCreate(savedInstanceState);

        // 初始化参数
        Intent intent = getIntent();
        if (intent != null) {
            mScreenOrientation = intent.getIntExtra("orientation", WebViewConfig.getMiniWebViewConfig().orientation);
            mThemeMode = intent.getIntExtra("theme_mode", WebViewConfig.getMiniWebViewConfig().themeMode);
            mEnterAnimation = intent.getIntExtra("animation", WebViewConfig.getMiniWebViewConfig().enterAnimation);
            isVisibleTitleBar = intent.getBooleanExtra("title_bar", WebViewConfig.getMiniWebViewConfig().isTitleBarVisible);
            mTargetUrl = intent.getStringExtra("url");
        }
        // Asks for the configured orientation; the turn comes back through onConfigurationChanged.
        if (mScreenOrientation == Constants.ScreenOrientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (mScreenOrientation == Constants.ScreenOrientation.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Same status-bar rule as onConfigurationChanged: shown only in portrait with a title bar.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isVisibleTitleBar) {
            isVisibleStatusBar = true;
        }

        // The engine must exist before initView, which adds its WebView to the container. The JS
        // bridge is switched off, the load is tagged with type mini, and this activity receives
        // its events.
        mWebView = new WebViewEngine(this);
        mWebView.setJsBridgeEnable(false);
        mWebView.putExtraData("type", "mini");
        mWebView.setEventListener(this);

        // Requests hardware acceleration for the whole window that hosts the WebView.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );

        // 加载布局
        setContentView(R.layout.mini_webview_layout);
        // First initView pass; for a configured orientation that differs from the current one,
        // checkLoadEnvironment skips the load here.
        initView();

        // From Android 13 the receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app, which is what close() sends; before 13 this app's
        // signature permission (see the manifest) does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                closeReceiver,
                new IntentFilter("com.quadavio.webviewcore.CLOSE_MINI"),
                Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            registerReceiver(
                closeReceiver,
                new IntentFilter("com.quadavio.webviewcore.CLOSE_MINI"),
                getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
                null
            );
        }
    }

    /**
     * Created with the activity, so it already exists when onCreate registers it. The action is
     * checked again before finishing.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quadavio.webviewcore.CLOSE_MINI".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Instead of showing a new window, hands the WebView a throwaway popup. The first URL the
        // popup tries to open is loaded in the main engine. The popup is then destroyed on a later
        // main-loop pass, so it is not destroyed inside its own callback. The method returns true
        // even when no transport is present.
        WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj;
        if (trans != null) {
            // The new window needs a WebView of its own; the page it opens is loaded here.
            WebView popup = new WebView(this);
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {
                    mWebView.loadUrl(request.getUrl().toString());
                    new Handler(Looper.getMainLooper()).post(popupView::destroy);
                    return true;
                }
            });
            trans.setWebView(popup);
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, then the engine is cleaned and the loading animation
        // cleared. The listener's onClose fires before super.onDestroy.
        unregisterReceiver(closeReceiver);
        if (mWebView != null) mWebView.clean();
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (eventListener != null) eventListener.onClose();
        super.onDestroy();
    }

    @Override
    public void onPageError(WebView view, int errorCode, String url) {
        // Both branches report the error code with a null second field; they differ only in which
        // panel is shown.
        rlLoading.setVisibility(View.GONE);
        MiniWebViewLoadFailedDetail detail = null;
        if (errorCode == 404) {
            showNetErrorView();
            detail = new MiniWebViewLoadFailedDetail(errorCode, null);
        } else {
            showNetOtherErrorView(errorCode);
            detail = new MiniWebViewLoadFailedDetail(errorCode, null);
        }
        imRefresh.setEnabled(true);
        if (eventListener != null) eventListener.onLoadFailed(detail);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 展示网页内容
        mWebViewContainer.setVisibility(View.VISIBLE);
        // Re-enables refresh once the page is done, pairing with the disable in initView and in
        // the refresh click handler.
        imRefresh.setEnabled(true);
        if (mWebViewContainer.getVisibility() == View.VISIBLE) {
            rlLoading.setVisibility(View.GONE);
        }
        // A page reached by going back from a failed one replaces its error panel.
        if (rlNetError != null) rlNetError.setVisibility(View.GONE);
        if (rlNetOtherError != null) rlNetOtherError.setVisibility(View.GONE);
        // onLoadSuccess fires for every finished page, including pages reached by links or back
        // navigation.
        if (eventListener != null) eventListener.onLoadSuccess();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The safe area is converted to dp before it is given to the engine for the page. Clearing
        // isFirst switches later reload() calls from loading the target URL to reloading the
        // current page.
        SafeArea safeArea = DisplayUtils.getSafeArea(this, isVisibleStatusBar, false);
        if (safeArea != null) {
            safeArea.toDpUnit(this);
            mWebView.registerSafeArea(safeArea);
        }
        isFirst = false;
    }

    @Override
    public void onPageTimeout(WebView view, String url) {
        // A timeout is shown and reported like any non-404 error, using
        // WebViewClient.ERROR_TIMEOUT as the code.
        rlLoading.setVisibility(View.GONE);
        MiniWebViewLoadFailedDetail detail = null;
        // 超时错误码
        showNetOtherErrorView(WebViewClient.ERROR_TIMEOUT);
        detail = new MiniWebViewLoadFailedDetail(WebViewClient.ERROR_TIMEOUT, null);
        imRefresh.setEnabled(true);
        if (eventListener != null) eventListener.onLoadFailed(detail);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // 更新webview上的title
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            currTitle = title;
            tvTitle.setText(title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself; new windows are handled
        // separately in onCreateWindow.
        return false;
    }
}
