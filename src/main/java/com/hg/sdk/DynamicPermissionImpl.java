package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IAppetizerMonitor;

/**
 * Extension entry point that forwards setData and getData to the DynamicPermissionSDK singleton.
 */
public class DynamicPermissionImpl implements IAppetizerMonitor {

    private static final String TAG = "HG_PermissionRequest";

    private static final int U8_SET_DATA_TAG_GLOBAL_TOKEN = 2002;

    private String[] SUPPORTED_METHODS = {
            "sendExtraData"
    } ;

    /**
     * Building this object shows the first-launch protocol pop-up and registers the activity
     * callbacks.
     */
    public DynamicPermissionImpl(Activity activity){
        Log.d(TAG, "Is here :: DynamicPermissionImpl construction");
        DynamicPermissionSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        boolean isSupport = false;
        for(String method : SUPPORTED_METHODS){
            if(method.equals(methodName)){
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    @Override
    public void setData(int code, String param) {
        // the token payload is not written to the log
        Log.d(TAG, "setData extension with #code = " + code + ", #param = "
                + (code == U8_SET_DATA_TAG_GLOBAL_TOKEN ? "<hidden>" : param));
        DynamicPermissionSDK.getInstance().setData(code, param);
    }

    @Override
    public String getData(int code, String param) {
        Log.d(TAG, "getData extension with #code = " + code + ", #param = " + param);
        return DynamicPermissionSDK.getInstance().getData(code, param);
    }

    @Override
    public void sendExtraData(String data) {

    }
}
