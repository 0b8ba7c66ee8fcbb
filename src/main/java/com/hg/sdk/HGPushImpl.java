/*
 * Plugin entry that hands setData and getData calls to the HGPushSDK singleton and reports
 * sendExtraData as its one supported method. Constructing it registers HGPushSDK's activity
 * callbacks; the activity argument is not used.
 */
package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IAppetizerMonitor;

public class HGPushImpl implements IAppetizerMonitor {

    private static final String TAG = "HG_PUSH";

    private static final int U8_SET_DATA_TAG_GLOBAL_TOKEN = 2002;

    private String[] SUPPORTED_METHODS = {
            "sendExtraData"
    } ;

    public HGPushImpl(Activity activity){
        Log.d(TAG, "Is here :: HGPushImpl construction");
        HGPushSDK.getInstance().initWhenActivityCreate();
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
        HGPushSDK.getInstance().setData(code, param);
    }

    @Override
    public String getData(int code, String param) {
        // Unlike setData, this logs the param as given for every code.
        Log.d(TAG, "getData extension with #code = " + code + ", #param = " + param);
        return HGPushSDK.getInstance().getData(code, param);
    }

    @Override
    public void sendExtraData(String data) {

    }
}
