/*
 * Builds a full-screen page in code: a top bar with return and close buttons around a title, a
 * thin line, and a body that stacks a web view, a network-error panel and a loading panel. Each
 * color and drawable has two variants, and region selects between them by comparing it with "sg".
 * The web view and error panel start invisible and the loading panel visible. Callers switch
 * between them through the getters and attach the bar buttons' handlers through the setters. A
 * Timer started while the page is built turns the loading image until clear cancels it.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;
import com.quadavio.userprotocolplugin.language.Language;

import java.util.Timer;
import java.util.TimerTask;

/**
 * webView加载界面
 */
public class UserWebViewLayout extends RelativeLayout {

    /**
     * Every color and drawable choice calls region.equals, so region must be non-null.
     */
    private final String region;
    private final String SG = "sg";
    /**
     * Created once, in getImageView, while the constructor runs. clear cancels it and sets it to
     * null.
     */
    private Timer timer;
    private WebView webView;
    private ImageView loading;
    private RelativeLayout returnButton;
    private RelativeLayout closeButton;
    private LinearLayout loadingView;
    private LinearLayout networkErrorView;
    private float textSizeM;
    private float textSizeS;
    private Button refreshButton;

    /**
     * 构造函数
     * @param context 上下文
     * @param region 区服
     */
    public UserWebViewLayout(Context context, String region) {
        super(context);
        // Assigned before _init because _init reads region for every themed choice.
        this.region = region;
        this._init(context);
    }

    /**
     * 对界面进行初始化
     * @param context 上下文
     */
    private void _init(Context context) {
        this.setGravity(Gravity.CENTER);
        // 背景
        // background
        LinearLayout bgView = new LinearLayout(context);
        bgView.setOrientation(LinearLayout.VERTICAL);
        // The vertical column fills this layout and holds, in order, the top bar, the line and the
        // body.
        RelativeLayout.LayoutParams bgViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setLayoutParams(bgViewLayout);

        // The page fills the screen, so text sizes follow its long side, as the other sizes here do.
        textSizeM = Util.px2sp(context, (float) (Util.getWidth(context, 1) * 0.02));
        textSizeS = Util.px2sp(context, (float) (Util.getWidth(context, 1) * 0.017));
        // 上面的标题栏
        // top bar
        RelativeLayout topView = new RelativeLayout(context);
        // The "sg" region gets the dark palette and every other region gets the light one. The
        // same split repeats for each themed element below.
        if(region.equals(SG)) {
            topView.setBackgroundColor(Color.parseColor("#262626"));
        } else {
            topView.setBackgroundColor(Color.parseColor("#F5F6FA"));
        }
        // The bar's height is 0.059 of Util.getWidth at factor 1, which is 59 px for a 1000 px
        // result.
        RelativeLayout.LayoutParams topViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getWidth(context, 0.059));
        topView.setLayoutParams(topViewLayout);

        // 返回按钮
        // return button
        returnButton = new RelativeLayout(context);
        // The touch target is 0.1 wide (100 px at 1000) and as tall as the bar. The 0.033 icon, 33
        // px, is centered inside it, so the tap area is larger than the icon.
        RelativeLayout.LayoutParams returnBtnLayoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        returnBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        returnButton.setLayoutParams(returnBtnLayoutParams);
        ImageView returnIcon = new ImageView(context);
        RelativeLayout.LayoutParams returnIconLayoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.033), Util.getWidth(context, 0.033));
        returnIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        returnIcon.setLayoutParams(returnIconLayoutParams);
        if(region.equals(SG)) {
            returnIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_RETURN_GRAY);
        } else {
            returnIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_RETURN);
        }
        returnButton.addView(returnIcon);
        topView.addView(returnButton);

        // 标题名字
        // title
        TextView titleView = new TextView(context);
        titleView.setTextSize(textSizeM);
        // The title comes from the Language singleton, so its wording depends on the language
        // chosen there.
        titleView.setText(Language.getInstance().getWebViewTitle());
        if(region.equals(SG)) {
            titleView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            titleView.setTextColor(Color.parseColor("#000000"));
        }
        RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setTypeface(null, Typeface.BOLD);
        topView.addView(titleView);

        // 关闭按钮
        // close button
        closeButton = new RelativeLayout(context);
        // Mirrors the return button at the right edge, with the same sizes.
        RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeBtnLayout);
        ImageView closeIcon = new ImageView(context);
        RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.033), Util.getWidth(context, 0.033));
        closeIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeIcon.setLayoutParams(closeIconLayoutParams);
        if(region.equals(SG)) {
            closeIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_CLOSE_GRAY);
        } else {
            closeIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_CLOSE);
        }
        closeButton.addView(closeIcon);
        topView.addView(closeButton);

        bgView.addView(topView);

        // 标题下面的灰色分离线
        // gray separation line
        ImageView grayLine = new ImageView(context);
        if(region.equals(SG)) {
            grayLine.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            grayLine.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        // The line is 0.002 of the width tall, which is 2 px at 1000.
        grayLine.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getWidth(context, 0.002)));
        bgView.addView(grayLine);

        // body
        RelativeLayout bodyView = new RelativeLayout(context);
        if(region.equals(SG)) {
            bodyView.setBackgroundColor(Color.parseColor("#262626"));
        } else {
            bodyView.setBackgroundColor(Color.parseColor("#F5F6FA"));
        }
        // The body fills the rest of the column under the bar and the line.
        RelativeLayout.LayoutParams bodyViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyView.setLayoutParams(bodyViewLayout);

        // 加载失败状态
        // network error
        networkErrorView = new LinearLayout(context);
        networkErrorView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams networkErrorViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        networkErrorViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        networkErrorView.setLayoutParams(networkErrorViewLayout);
        // 中间图片
        // image
        ImageView networkErrorImg = new ImageView(context);
        // The error image is 0.244 x 0.156 of the width, which is 244 x 156 px at 1000.
        RelativeLayout.LayoutParams networkErrorImgLayout = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.244), Util.getWidth(context, 0.156));
        networkErrorImg.setLayoutParams(networkErrorImgLayout);
        if(region.equals(SG)) {
            networkErrorImg.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR_DARK);
        } else {
            networkErrorImg.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // With SHOW_DIVIDER_MIDDLE, this 0.016 gap (16 px at 1000) appears only between the image,
        // the text and the refresh button.
        drawable.setSize(0, Util.getWidth(context, 0.016));
        networkErrorView.setDividerDrawable(drawable);
        networkErrorView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        networkErrorView.addView(networkErrorImg);
        // error notice
        TextView networkErrorText = new TextView(context);
        networkErrorText.setGravity(Gravity.CENTER);
        if(region.equals(SG)) {
            networkErrorText.setTextColor(Color.parseColor("#9B9B9B"));
        } else {
            networkErrorText.setTextColor(Color.parseColor("#4D4D4D"));
        }
        networkErrorText.setTextSize(textSizeS);
        networkErrorText.setText(Language.getInstance().getNetWorkError());
        networkErrorView.addView(networkErrorText);
        // refresh button
        this.refreshButton = new Button(context);
        // The button is about 209 x 47 px at 1000, centered in the column.
        LinearLayout.LayoutParams btnRefreshLayout = new LinearLayout.LayoutParams(
                Util.getWidth(context, 0.20971), Util.getWidth(context, 0.0473));
        btnRefreshLayout.gravity = Gravity.CENTER;
        this.refreshButton.setLayoutParams(btnRefreshLayout);
        this.refreshButton.setText(Language.getInstance().getRefresh());
        this.refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        this.refreshButton.setGravity(Gravity.CENTER);
        // Zero padding keeps the label from being pushed out of the short button.
        this.refreshButton.setPadding(0, 0, 0, 0);
        if(region.equals(SG)) {
            this.refreshButton.setTextColor(Color.parseColor("#4D4D4D"));
            this.refreshButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CANCEL);
        } else {
            this.refreshButton.setTextColor(Color.parseColor("#FFFFFF"));
            this.refreshButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CONFIRM);
        }
        networkErrorView.addView(this.refreshButton);
        // INVISIBLE hides the panel, but it still takes part in layout. It is shown only through
        // getNetworkErrorView.
        networkErrorView.setVisibility(View.INVISIBLE);

        // contentView
        webView = new WebView(context);
        RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayout);
        // The web view also starts hidden, so the loading panel is what shows first.
        webView.setVisibility(View.INVISIBLE);
        bodyView.addView(webView);

        // laoding通知界面
        // loading View
        loadingView = this.getLoadingView(context, new LinearLayout.LayoutParams(Util.getWidth(context, 1), Util.getWidth(context, 1)));
        // The web view is added first and the loading panel last, so later children are drawn on
        // top.
        bodyView.addView(networkErrorView);
        bodyView.addView(loadingView);

        bgView.addView(bodyView);

        this.addView(bgView);
    }

    /**
     * webView的loading界面
     * @param context 上下文
     * @param bgViewLayout 布局参数
     * @return loading界面
     */
    // loading界面
    // loading View
    private LinearLayout getLoadingView(Context context, LinearLayout.LayoutParams bgViewLayout) {
        // Builds a centered column with the turning image above a loading label. Building the
        // image also starts the timer.
        LinearLayout loadingViewList = new LinearLayout(context);
        loadingViewList.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams loadingViewListLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingViewListLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingViewList.setLayoutParams(loadingViewListLayout);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // The gap between the image and the label is 0.019 of the base width, which is 19 px at
        // 1000.
        drawable.setSize(0, (int) (bgViewLayout.width * 0.019));
        loadingViewList.setDividerDrawable(drawable);
        loadingViewList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // 设置旋转动画
        // rotate animation
        RotateAnimation loadingAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingAnimation.setDuration(1000);//设置动画持续时间
        loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数

        // rotate image
        // 旋转图片
        LinearLayout.LayoutParams loadingLayout = new LinearLayout.LayoutParams((int) (bgViewLayout.width * 0.059), (int) (bgViewLayout.width * 0.059));
        loadingLayout.gravity = Gravity.CENTER;
        loadingViewList.addView(this.getImageView(context, bgViewLayout));
        // notice text
        TextView noticeText = new TextView(context);
        RelativeLayout.LayoutParams noticeTextLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        noticeText.setLayoutParams(noticeTextLayout);
        // The label comes from the Language singleton.
        noticeText.setText(Language.getInstance().getLoading());
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        if(region.equals(SG)) {
            noticeText.setTextColor(Color.parseColor("#D3D3D3"));
        } else {
            noticeText.setTextColor(Color.parseColor("#4D4D4D"));
        }
        loadingViewList.addView(noticeText);

        return loadingViewList;
    }

    /**
     * 获得loading图片
     * @param context 上下文
     * @param bgViewLayout 布局
     * @return 图片控件
     */
    private ImageView getImageView(Context context, LinearLayout.LayoutParams bgViewLayout) {
        LinearLayout.LayoutParams loadingImgLayout = new LinearLayout.LayoutParams((int) (bgViewLayout.width * 0.059), (int) (bgViewLayout.width * 0.059));
        loadingImgLayout.gravity = Gravity.CENTER;
        // Stored in a field so the timer task can reach the view.
        loading = new ImageView(context);
        loading.setLayoutParams(loadingImgLayout);
        if(region.equals(SG)) {
            loading.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_LOADING_GIF_DARK);
        } else {
            loading.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_LOADING_GIF);
        }
        timer = new Timer();
        // The TimerTask runs on the Timer's own background thread. So it only posts the rotation
        // change to the view, which runs it on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(loading != null) {
                    loading.post(new Runnable() {
                        @Override
                        public void run() {
                            int rotation = (int)loading.getRotation();
                            // Each tick adds 30 degrees, and 330 + 30 wraps to 0. That gives 12
                            // ticks per turn, about 804 ms at 67 ms per tick.
                            rotation += 30;
                            if(rotation >= 360) {
                                rotation = 0;
                            }
                            loading.setRotation(rotation);
                        }
                    });
                }
            }
        },0,67);
        return loading;
    }

    /**
     * 设置关闭按钮
     * @param closeListener 点击监听
     */
    // 设置关闭按钮
    // set close button
    public void setCloseListener(OnClickListener closeListener) {
        // Replaces any earlier listener. closeButton is already set once the constructor returns.
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(closeListener);
        }
    }

    /**
     * 设置返回按钮
     * @param returnListener 点击监听
     */
    // 设置返回按钮
    // set return button
    public void setReturnListener(OnClickListener returnListener) {
        if (this.returnButton != null) {
            this.returnButton.setOnClickListener(returnListener);
        }
    }

    /**
     * 结束加载动画,清理资源
     */
    public void clear() {
        // Cancelling stops further ticks, though a rotation already posted may still run once.
        // Setting timer to null makes repeated calls do nothing. The spinner is not restarted
        // after this.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 获得WebView对象
     * @return WebView对象
     */
    public WebView getWebView() {
        // The WebView itself is returned, so callers load content into it and change its
        // visibility directly.
        return webView;
    }

    /**
     * 获得loading界面对象
     * @return loading界面对象
     */
    public LinearLayout getLoadingView() {
        // The loading panel is returned so callers can hide it once content is ready.
        return loadingView;
    }

    /**
     * 获得网络错误界面
     * @return 网络错误界面对象
     */
    public LinearLayout getNetworkErrorView() {
        return networkErrorView;
    }

    /**
     * 获得刷新按钮
     * @return 刷新按钮
     */
    public Button getRefreshButton() {
        return refreshButton;
    }

}
