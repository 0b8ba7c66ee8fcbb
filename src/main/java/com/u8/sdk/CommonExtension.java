/*
 * Routes integer-coded extension requests from the host game to the Quadavio platform SDK, and
 * answers through U8SDK.onResult with JSON payloads. setData with code 1000 turns
 * HGUser.isUseNewHGSDK on and initializes HGSDKBridge with an environment read from the param
 * JSON. HGUser and HGPay take their bridge paths only after that call. Codes 1001 and 6 forward to
 * the bridge, code 1004 starts scan login, and code 17 replies at once. getData answers code 1000
 * with a JSON object holding HGSDK.getAutoLoginInfo().
 */
package com.u8.sdk;

import android.util.Log;

import com.quadavio.platform.hgsdk.HGSDK;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonExtension implements ICommonExtension {

    private static final String TAG = "QuadavioSDK";

    /**
     * Serves both as the setData request code that starts scan login and as the "code" field of
     * every scan-login reply.
     */
    private static final int NEW_HGSDK_SCAN_LOGIN_RESULT = 1004;
    // 商品信息查询结果
    private static final int GF_QUERY_SKU_RESULT = 4;

    private String[] SUPPORTED_METHODS = {
            "setData"
    };

    /**
     * Linear exact-match search over SUPPORTED_METHODS, case-sensitive; a null methodName returns
     * false because equals is called on the array entry.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        boolean isSupport = false;

        for (String method : SUPPORTED_METHODS) {
            if (method.equals(methodName)) {
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }

    /**
     * Dispatches on code; each branch catches its own parse or JSON exceptions, so a malformed
     * param is printed or logged rather than thrown to the caller.
     */
    @Override
    public void setData(int code, String param) {

        Log.d(TAG, "setData extension with #code = " + code + ", #param = " + param);

        if (code == 1000) {
            // Set unconditionally, even when param is not valid JSON; env then stays "prod", e.g.
            // param "abc" still calls init("prod").
            HGUser.isUseNewHGSDK = true;
            String env = "prod";
            Log.d(TAG, "init with setData");
            try {
                JSONObject json = new JSONObject(param);
                String envTmp = json.optString("env");
                // optString yields "" for a missing key, so {} keeps "prod" while {"env":"test"}
                // passes "test".
                if (envTmp != null && !envTmp.equalsIgnoreCase("")) {
                    env = envTmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HGSDKBridge.getInstance().init(env);
        } else if (code == 1001) {
            try {
                JSONObject json = new JSONObject(param);
                // getString throws when either key is missing, so setCacheAccount runs only when
                // both phoneNum and token are present.
                String phoneNum = json.getString("phoneNum");
                String token = json.getString("token");
                HGSDKBridge.getInstance().setCacheAccount(phoneNum, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 6) {
            try {
                HGSDKBridge.getInstance().openCustomerService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == NEW_HGSDK_SCAN_LOGIN_RESULT) {
            // scanLogin runs on the main thread with the U8SDK context, and every reply from this
            // branch goes out through onResult(54, ...).
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int res = HGSDK.getInstance().scanLogin(U8SDK.getInstance().getContext(), new HGSDKScanLoginResultCallback() {
                        @Override
                        public void onResult(int result) {
                            try {
                                JSONObject flag = new JSONObject();
                                // Result 0 gives flag 0 and 1 gives flag 1; any other value leaves
                                // msg as an empty object, e.g. {"code":1004,"msg":{}}.
                                if (result == 0) {
                                    flag.put("flag", 0);
                                } else if (result == 1) {
                                    flag.put("flag", 1);
                                }
                                JSONObject response = new JSONObject();
                                response.put("code", NEW_HGSDK_SCAN_LOGIN_RESULT);
                                response.put("msg", flag);

                                U8SDK.getInstance().onResult(54, response.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }
                    });
                    // A nonzero return from scanLogin is reported as flag 2 in the same reply
                    // shape, in addition to any reply the callback sends.
                    if (res != 0) {
                        try {
                            JSONObject flag = new JSONObject();
                            flag.put("flag", 2);
                            JSONObject response = new JSONObject();
                            response.put("code", NEW_HGSDK_SCAN_LOGIN_RESULT);
                            response.put("msg", flag);
                            U8SDK.getInstance().onResult(54, response.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        }
                    }
                }
            });
        } else if (code == 17) {
            // Quadavio SDK 不支持商品信息查询, 直接返回不支持
            try {
                // The reply nests as {"code":4,"msg":{"flag":1,"desc":{"info":"unsupported for
                // HG"}}}, and param is ignored.
                JSONObject info = new JSONObject();
                info.put("info", "unsupported for HG");

                JSONObject flag = new JSONObject();
                flag.put("flag", 1);
                flag.put("desc", info);

                JSONObject response = new JSONObject();
                response.put("code", GF_QUERY_SKU_RESULT);
                response.put("msg", flag);

                U8SDK.getInstance().onResult(54, response.toString());
            } catch (JSONException e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }
        } else {
            // Codes not matched above are only logged, so no onResult reply is sent for them.
            Log.e(TAG, "unsupported type of setData");
        }
    }

    /**
     * Only code 1000 is handled, and params is ignored. Any other code, an empty auto-login value
     * or a JSON exception returns "NOT_IMPL". A stored value "abc" yields {"phoneNum":"abc"}.
     */
    @Override
    public String getData(int code, String params) {
        String res = "NOT_IMPL";
        if (code == 1000) {
            String phoneNum = HGSDK.getInstance().getAutoLoginInfo();
            if (phoneNum == null || phoneNum.equalsIgnoreCase("")) {
                return res;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("phoneNum", phoneNum);
                if (json.toString() != null) {
                    res = json.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
