/*
 * Builds the whole view tree in the constructor, with no XML. The WebView holder is added first,
 * so it sits at the bottom; for the two animated styles a dimming layer and a centred box are
 * added above it and the box starts moving at once. The ids let other code find these children
 * later, for example to remove the loading layer.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;

/**
 * The web app's view, built in code: the layout that receives the WebView and, for the ROTATE and
 * SCALE loading styles, a loading layer (a background and a box that rotates or pulses) above it
 * until the page is ready.
 */
public class WebViewAppLayout extends RelativeLayout {

    private static final int LOADING_BG_COLOR = 0xCC000000;
    private static final int LOADING_BOX_SIZE_DP = 48;

    public WebViewAppLayout(Context context, int loadingStyle) {
        super(context);

        // Added before the loading layer so it draws underneath it.
        RelativeLayout bgLayout = new RelativeLayout(context);
        bgLayout.setId(R.id.webview_app_layout);
        addView(bgLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Animation animation = createLoadingAnimation(loadingStyle);
        // Any style other than ROTATE or SCALE leaves only the holder, so lookups of the two
        // animation ids find nothing.
        if (animation == null) {
            return;
        }
        RelativeLayout animationBg = new RelativeLayout(context);
        animationBg.setId(R.id.webview_app_animation_bg);
        // Alpha 0xCC is 204 of 255, about 80% opaque black over the page.
        animationBg.setBackgroundColor(LOADING_BG_COLOR);
        addView(animationBg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Converts dp to pixels: at density 2.0, 48 dp becomes 96 px.
        int boxSize = Math.round(LOADING_BOX_SIZE_DP * context.getResources().getDisplayMetrics().density);
        RelativeLayout animationContent = new RelativeLayout(context);
        animationContent.setId(R.id.webview_app_animation_content);
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        // The border is a twelfth of the box, 96 / 12 = 8 px at density 2.0, but never under 1 px
        // on very low densities.
        box.setStroke(Math.max(1, boxSize / 12), Color.WHITE);
        animationContent.setBackground(box);
        LayoutParams contentParams = new LayoutParams(boxSize, boxSize);
        contentParams.addRule(CENTER_IN_PARENT);
        addView(animationContent, contentParams);
        // Starts at construction, so the box moves as soon as the layout is attached.
        animationContent.startAnimation(animation);
    }

    /**
     * Null means no loading layer is wanted.
     */
    private static Animation createLoadingAnimation(int loadingStyle) {
        Animation animation;
        if (loadingStyle == Constants.WebViewAppLoadingType.ROTATE) {
            animation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // One full turn around the box's centre per second.
            animation.setDuration(1000);
        } else if (loadingStyle == Constants.WebViewAppLoadingType.SCALE) {
            // Shrinks to 60% around the centre in 500 ms; REVERSE grows it back, so one pulse
            // takes a second.
            animation = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setRepeatMode(Animation.REVERSE);
        } else {
            return null;
        }
        // Both styles repeat until the animation is cleared.
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
