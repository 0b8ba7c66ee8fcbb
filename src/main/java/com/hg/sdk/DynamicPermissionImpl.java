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
    public boolean isSupportMethod(String s) {
        boolean isSupport = false;
        for(String method : SUPPORTED_METHODS){
            if(method.equals(s)){
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    @Override
    public void setData(int i, String s) {
        // the token payload is not written to the log
        Log.d(TAG, "setData extension with #code = " + i + ", #param = "
                + (i == U8_SET_DATA_TAG_GLOBAL_TOKEN ? "<hidden>" : s));
        DynamicPermissionSDK.getInstance().setData(i, s);
    }

    @Override
    public String getData(int i, String s) {
        Log.d(TAG, "getData extension with #code = " + i + ", #param = " + s);
        return DynamicPermissionSDK.getInstance().getData(i, s);
    }

    @Override
    public void sendExtraData(String s) {

    }
}
