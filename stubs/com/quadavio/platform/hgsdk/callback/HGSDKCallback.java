/*
 * Stand-in for the sign-in SDK's result callback (not served; see HGSDK in this package).
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKCallback {
    void onSuccess(String data);

    void onFail(int code, String msg);
}
