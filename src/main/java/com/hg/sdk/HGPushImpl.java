package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IAppetizerMonitor;

/**
 * Extension entry point that forwards setData and getData to the HGPushSDK singleton.
 */
public class HGPushImpl implements IAppetizerMonitor {

    private static final String TAG = "HG_PUSH";

    private static final int U8_SET_DATA_TAG_GLOBAL_TOKEN = 2002;

    private String[] SUPPORTED_METHODS = {
            "sendExtraData"
    } ;

    /**
     * Building this object registers the push activity callbacks.
     */
    public HGPushImpl(Activity activity){
        Log.d(TAG, "Is here :: HGPushImpl construction");
        HGPushSDK.getInstance().initWhenActivityCreate();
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
        HGPushSDK.getInstance().setData(i, s);
    }

    @Override
    public String getData(int i, String s) {
        Log.d(TAG, "getData extension with #code = " + i + ", #param = " + s);
        return HGPushSDK.getInstance().getData(i, s);
    }

    @Override
    public void sendExtraData(String s) {

    }
}
