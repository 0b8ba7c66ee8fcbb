/*
 * Stand-in for the sign-in SDK's scan-login callback (not served; see HGSDK in this package).
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKScanLoginResultCallback {
    void onResult(int result);
}
