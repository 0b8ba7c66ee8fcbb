/*
 * Hands the host's application-level lifecycle to DynamicPermissionSDK. The Application it passes
 * on is taken from U8SDK at call time, so U8SDK.onAppCreate must run before onProxyCreate, as the
 * example Application does.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

/**
 * Application hook that only forwards creation; the other callbacks are left empty.
 */
public class DynamicPermissionProxyApplication implements IApplicationListener {

    private static final String TAG = "HG_PermissionRequest";

    @Override
    public void onProxyCreate() {
        Log.d(TAG, "Is here :: application initialization");
        DynamicPermissionSDK.getInstance().initSDKWhenAppCreate(U8SDK.getInstance().getApplication());
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        // Only logs, so all SDK setup waits for onProxyCreate.
        Log.d(TAG, "Is here :: application initialization with base context");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onProxyTerminate() {

    }
}
