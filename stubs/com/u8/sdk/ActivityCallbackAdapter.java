/*
 * Stand-in for the U8 SDK host's ActivityCallbackAdapter: the game activity's lifecycle, as
 * U8SDK forwards it to the plug-ins.
 */
package com.u8.sdk;

public class ActivityCallbackAdapter {
    public void onCreate() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
