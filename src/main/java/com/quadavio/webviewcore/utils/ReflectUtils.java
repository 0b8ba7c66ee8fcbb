package com.quadavio.webviewcore.utils;

import android.app.Activity;

import com.quadavio.webviewcore.log.ULog;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * Unity's current activity, read by reflection so the SDK needs no Unity classes; null when the
     * game has no Unity player.
     */
    public static Activity reflectUnityCurrActivity() {
        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = unityPlayer.getField("currentActivity");
            return (Activity) field.get(null);
        } catch (Exception e) {
            ULog.e("reflect unity current activity failed: " + e);
            return null;
        }
    }
}
