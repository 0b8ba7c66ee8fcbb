package com.quadavio.webviewcore.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.quadavio.webviewcore.bean.SafeArea;

public class DisplayUtils {

    /**
     * The window's insets the content must keep clear of: the display cutout, plus the status bar
     * (top) and the navigation bar (other edges) when they are visible. Null when there are none.
     */
    public static SafeArea getSafeArea(Activity activity, boolean statusBarVisible, boolean navigationBarVisible) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        int left = 0, top = 0, right = 0, bottom = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                left = cutout.getSafeInsetLeft();
                top = cutout.getSafeInsetTop();
                right = cutout.getSafeInsetRight();
                bottom = cutout.getSafeInsetBottom();
            }
        }
        if (statusBarVisible) {
            top = Math.max(top, insets.getStableInsetTop());
        }
        if (navigationBarVisible) {
            left = Math.max(left, insets.getStableInsetLeft());
            right = Math.max(right, insets.getStableInsetRight());
            bottom = Math.max(bottom, insets.getStableInsetBottom());
        }
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return null;
        }
        return new SafeArea(left, top, right, bottom);
    }

    /**
     * Lays the content out full screen behind the system bars and hides the bars that are not
     * visible (immersive: a swipe shows them for a while).
     */
    public static void hideUi(Window window, boolean statusBarVisible, boolean navigationBarVisible) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!statusBarVisible) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!navigationBarVisible) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
