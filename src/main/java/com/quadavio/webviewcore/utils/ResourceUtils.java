package com.quadavio.webviewcore.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so a game can replace the web view skin
 * with resources of the same names. An unknown name gives 0.
 */
public class ResourceUtils {

    public static ResourceUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static class SingletonHolder {
        private static final ResourceUtils INSTANCE = new ResourceUtils();
    }
}
