/*
 * Stand-in for the U8 SDK host (com.u8.sdk.U8SDK), which the game ships and which loads this
 * bundle's plug-ins. Plain: only the members the plug-ins and the example host call.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class U8SDK {

    /** What the game hears from the plug-ins. */
    public interface Listener {
        void onResult(int code, String msg);
    }

    private static final String TAG = "U8SDK";

    private static U8SDK instance;

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private Listener listener;
    private final List<ActivityCallbackAdapter> activityCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void onAppCreate(Application application) {
        this.application = application;
        this.sdkParams = SDKParams.load(application);
    }

    public void init(Activity activity) {
        this.context = activity;
        if (application == null) {
            onAppCreate(activity.getApplication());
        }
    }

    public void setSDKListener(Listener listener) {
        this.listener = listener;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /** For a test that plays another game's params. */
    public void setSDKParams(SDKParams sdkParams) {
        this.sdkParams = sdkParams;
    }

    public int getCurrChannel() {
        String channel = sdkParams == null ? null : sdkParams.getString("U8_Channel");
        try {
            return channel == null ? 0 : Integer.parseInt(channel.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    public void onCreate() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onCreate();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onPause();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onDestroy();
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
