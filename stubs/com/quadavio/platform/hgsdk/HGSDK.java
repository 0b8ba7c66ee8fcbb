/*
 * Stand-in for the sign-in SDK (com.quadavio.platform.hgsdk.HGSDK), which no registry serves and
 * whose sign-in services are not rebuilt. Plain: only the members HGSDKBridge and CommonExtension
 * call. It answers as a sign-in service with nobody signed in and nothing paid: login and pay report
 * not signed in, scan login reports 1. It keeps the cached account given to it. Only a test's own
 * call sets another answer: signIn(accountData) signs an account in (login and loginCustom then
 * answer that data, logout signs it out again); markPaid(orderId) lets a signed-in account's pay of
 * that order succeed with the order id, every other order answers unpaid; setScanLoginAnswer and
 * reset.
 */
package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;

import java.util.HashSet;
import java.util.Set;

public class HGSDK {

    public static final int CODE_NOT_INITIALIZED = -1;
    public static final int CODE_NOT_SIGNED_IN = -2;
    public static final int CODE_NOT_PAID = -3;

    private static final String TAG = "HGSDK";

    private static HGSDK instance;

    private String env;
    private String cachedPhoneNum;
    private String cachedToken;
    private int scanLoginReturn = 0;
    private int scanLoginResult = 1;
    private String signedInAccount;
    private final Set<String> paidOrders = new HashSet<>();

    public static HGSDK getInstance() {
        if (instance == null) {
            instance = new HGSDK();
        }
        return instance;
    }

    /** For a test: a fresh sign-in service, nothing cached. */
    public static void reset() {
        instance = null;
    }

    /** For a test: what the next scan logins return, and the result they call back with. */
    public void setScanLoginAnswer(int returned, int result) {
        scanLoginReturn = returned;
        scanLoginResult = result;
    }

    /** For a test: signs an account in; login answers accountData (a JSON string) until logout. */
    public void signIn(String accountData) {
        signedInAccount = accountData;
    }

    /** For a test: the billing side marks the order paid, so its pay succeeds. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public void init(Context context, String env, HGSDKCallback callback) {
        if (context == null || env == null || env.isEmpty()) {
            callback.onFail(CODE_NOT_INITIALIZED, "no context or env");
            return;
        }
        this.env = env;
        Log.d(TAG, "init env " + env);
        callback.onSuccess(env);
    }

    public void setCacheAccount(String phoneNum, String token) {
        cachedPhoneNum = phoneNum;
        cachedToken = token;
    }

    public String getAutoLoginInfo() {
        return cachedPhoneNum;
    }

    public void login(Activity activity, HGSDKCallback callback) {
        if (isSignedIn(callback)) {
            callback.onSuccess(signedInAccount);
        }
    }

    public void loginCustom(Activity activity, String data, HGSDKCallback callback) {
        login(activity, callback);
    }

    public void logout(HGSDKCallback callback) {
        if (env == null) {
            callback.onFail(CODE_NOT_INITIALIZED, "not initialized");
            return;
        }
        signedInAccount = null;
        callback.onSuccess("");
    }

    public void showAccountCenter(Activity activity) {
        Log.d(TAG, "account center, nobody signed in");
    }

    public void submitRoleInfo(int dataType, String roleId, String roleName, String serverId, String serverName) {
        Log.d(TAG, "role info " + dataType + " " + roleId + " " + serverId);
    }

    public void pay(Activity activity, String orderId, String addition, HGSDKCallback callback) {
        if (!isSignedIn(callback)) {
            return;
        }
        if (paidOrders.contains(orderId)) {
            callback.onSuccess(orderId);
        } else {
            callback.onFail(CODE_NOT_PAID, "not paid");
        }
    }

    public void openCustomerService(Activity activity, HGSDKCallback callback) {
        if (env == null) {
            callback.onFail(CODE_NOT_INITIALIZED, "not initialized");
            return;
        }
        callback.onSuccess("");
    }

    public int scanLogin(Context context, HGSDKScanLoginResultCallback callback) {
        if (scanLoginReturn != 0) {
            return scanLoginReturn;
        }
        callback.onResult(scanLoginResult);
        return 0;
    }

    // True when an account is signed in; else answers not initialised or not signed in.
    private boolean isSignedIn(HGSDKCallback callback) {
        if (env == null) {
            callback.onFail(CODE_NOT_INITIALIZED, "not initialized");
        } else if (signedInAccount == null) {
            callback.onFail(CODE_NOT_SIGNED_IN, "not signed in");
        } else {
            return true;
        }
        return false;
    }
}
