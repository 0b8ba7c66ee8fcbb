/*
 * Spins the view endlessly while it is on screen and stops the spin when it leaves, driven only by
 * visibility callbacks.
 */
package com.quadavio.webviewcore.miniwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The loading icon of the mini web view: its background turns round while the view is shown.
 */
public class MiniLoadingView extends View {

    public MiniLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown is false when this view or any ancestor is hidden, or when it is detached, so
        // hiding a parent also stops the spin.
        if (isShown()) {
            // Skips a second start when visibility changes again while already shown, so the turn
            // does not jump back to 0 degrees.
            if (getAnimation() == null) {
                RotateAnimation rotate = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                startAnimation(rotate);
            }
        } else {
            // clearAnimation also makes getAnimation null again, so the next show builds a fresh
            // rotation.
            clearAnimation();
        }
    }
}
