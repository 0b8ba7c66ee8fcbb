/*
 * Sets up push notifications through the JPush library in response to the environment request code
 * 2000. initWhenActivityCreate registers activity callbacks that route the notification permission
 * result and clear the badge count on resume. setData asks for notification permission where
 * needed, sets collection authorization, initializes JPush and clears the badge. The shared isInit
 * flag makes badge clearing on resume wait until setData has run.
 */
package com.hg.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.U8SDK;

public class HGPushSDK {

    private static final String TAG = "HG_PUSH";

    private static final int U8_SET_DATA_TAG_GLOBAL_ENV   = 2000;

    /**
     * onRequestPermissionResult acts only on results that carry this request code.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1001;

    private static HGPushSDK instance;

    /**
     * Set true by setData(2000) and never reset, so resumes before that call leave the badge
     * untouched.
     */
    private  boolean isInit = false;

    public static HGPushSDK getInstance(){
        if (instance == null){
            instance = new HGPushSDK();
        }
        return instance;
    }

    public HGPushSDK(){

    }

    public void initSDKWhenAppCreate(Context context){
        Log.d(TAG, "init sdk when app create");
    }

    public void initWhenActivityCreate(){
        Log.d(TAG, "init sdk when activity create");
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

                if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
                    // An empty grantResults, as Android delivers when the request is cancelled,
                    // counts as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onNotificationPermissionGranted();
                    } else {
                        onNotificationPermissionDenied();
                    }
                }
            }

            @Override
            public void onCreate() {

            }
            @Override
            public void onPause() {

            }
            @Override
            public void onResume() {
                if(isInit){
                    // 清零本地角标数据
                    Log.d("HGPUSH", "setBadgeNumber");
                    JPushInterface.setBadgeNumber(U8SDK.getInstance().getContext(), 0);
                }
            }
        });
    }

    public void setData(int code, String msg) {
        switch(code){
            // The permission request in initJPush returns at once, so the JPush authorization and
            // init below run before the user has answered. msg is ignored.
            case U8_SET_DATA_TAG_GLOBAL_ENV:
                isInit=true;

                initJPush();

                JCollectionAuth.setAuth(U8SDK.getInstance().getContext(), true);

                JPushInterface.init(U8SDK.getInstance().getContext());
                JPushInterface.setBadgeNumber(U8SDK.getInstance().getContext(), 0);
                Log.d("HGPUSH", "registeer"+JPushInterface
                        .getRegistrationID(U8SDK.getInstance().getContext()));
                break;
            default:
                break;
        }

    }

    private void initJPush() {
        // Android 13 and later need POST_NOTIFICATIONS at run time. When it is missing, the grant
        // path waits for the permission callback; otherwise the grant handler runs immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // Android 13+
            if (U8SDK.getInstance().getContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                U8SDK.getInstance().getContext().requestPermissions(
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_NOTIFICATION_PERMISSION
                );
            } else {
                onNotificationPermissionGranted();
            }
        } else {
            // Android < 13 needs no runtime notification permission
            onNotificationPermissionGranted();
        }
    }

    private void onNotificationPermissionGranted() {
        Log.d("HGPUSH", "registeer"+JPushInterface
                .getRegistrationID(U8SDK.getInstance().getContext()));
    }

    private void onNotificationPermissionDenied() {
    }

    /**
     * Every code returns "NOT_IMPL".
     */
    public String getData(int code, String msg) {
        return "NOT_IMPL";
    }
}
