package com.quadavio.webviewcore.utils;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class Android15Utils {

    /**
     * Lets the window draw into the display cutout. Android 15 lays windows out edge to edge, so
     * there the cutout is always used; before it only the short edges are.
     */
    public static void setImmersiveDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        } else {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(attributes);
    }
}
