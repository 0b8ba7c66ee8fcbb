/*
 * Passes each game call on to HGSDK.getInstance(), adding U8SDK's context where HGSDK asks for
 * one, and turns HGSDK's callbacks into U8SDK.onResult messages. A success passes its string on,
 * while a failure is rebuilt as JSON from its code and message. Both login calls share LoginReply;
 * init and customer service share ExtensionReply and differ only in the code they echo.
 */
package com.u8.sdk;

import android.util.Log;

import com.quadavio.platform.hgsdk.HGSDK;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands HGUser, HGPay and CommonExtension calls to the sign-in SDK once setData code 1000 has
 * run, and sends what comes back to the game through U8SDK.onResult: login 4 / 5, logout 8,
 * pay 10 / 11, and the setData codes 1000 and 6 on channel 54.
 */
public class HGSDKBridge {

    private static final String TAG = "QuadavioSDK";

    private static HGSDKBridge instance;

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static HGSDKBridge getInstance() {
        if (instance == null) {
            instance = new HGSDKBridge();
        }
        return instance;
    }

    public void init(String env) {
        // The outcome of init reaches the game on channel 54 with code 1000.
        HGSDK.getInstance().init(U8SDK.getInstance().getContext(), env, new ExtensionReply(1000));
    }

    public void setCacheAccount(String phoneNum, String token) {
        HGSDK.getInstance().setCacheAccount(phoneNum, token);
    }

    public void openCustomerService() {
        // The outcome of opening customer service reaches the game on channel 54 with code 6.
        HGSDK.getInstance().openCustomerService(U8SDK.getInstance().getContext(), new ExtensionReply(6));
    }

    public void login() {
        HGSDK.getInstance().login(U8SDK.getInstance().getContext(), new LoginReply());
    }

    public void loginCustom(String data) {
        // data goes to HGSDK unchanged; the result comes back through the same codes 4 and 5 as
        // login.
        HGSDK.getInstance().loginCustom(U8SDK.getInstance().getContext(), data, new LoginReply());
    }

    public void logout() {
        HGSDK.getInstance().logout(new HGSDKCallback() {
            @Override
            public void onSuccess(String data) {
                // A successful logout sends code 8 with an empty string; a failure is only logged,
                // and the game gets no result.
                U8SDK.getInstance().onResult(8, "");
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "logout failed " + code + " " + msg);
            }
        });
    }

    public void showAccountCenter() {
        HGSDK.getInstance().showAccountCenter(U8SDK.getInstance().getContext());
    }

    public void submitExtraData(UserExtraData data) {
        // Only these five role fields of UserExtraData are sent.
        HGSDK.getInstance().submitRoleInfo(data.getDataType(), data.getRoleID(), data.getRoleName(),
                data.getServerID(), data.getServerName());
    }

    public void pay(PayParams payParams) {
        // The order's addition string goes to HGSDK as it is.
        HGSDK.getInstance().pay(U8SDK.getInstance().getContext(), payParams.getOrderID(), payParams.getAddition(),
                new HGSDKCallback() {
                    @Override
                    public void onSuccess(String outTradeNo) {
                        U8PayResult res = new U8PayResult();
                        // Status 0 with HGSDK's out trade number, sent as JSON on code 10.
                        res.status = 0;
                        res.outTradeNo = outTradeNo;
                        U8SDK.getInstance().onResult(10, res.toJson());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A failure sends code 11 with the message; HGSDK's failure code is not
                        // passed on, since the code inside is always 0.
                        U8SDK.getInstance().onResult(11, new U8PayFailMsg(0, msg).toString());
                    }
                });
    }

    // Login success sends the account data on 4, failure {"code","msg"} on 5.
    private static class LoginReply implements HGSDKCallback {
        @Override
        public void onSuccess(String data) {
            U8SDK.getInstance().onResult(4, data);
        }

        @Override
        public void onFail(int code, String msg) {
            // For example onFail(2, "timeout") sends {"code":2,"msg":"timeout"} on code 5.
            try {
                JSONObject response = new JSONObject();
                response.put("code", code);
                response.put("msg", msg);
                U8SDK.getInstance().onResult(5, response.toString());
            } catch (JSONException e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }
        }
    }

    // Replies to a setData code on channel 54: {"code":code,"msg":{"flag":0}} on success,
    // {"code":code,"msg":{"flag":1,"desc":{"code":c,"info":msg}}} on failure.
    private static class ExtensionReply implements HGSDKCallback {
        /**
         * The setData code echoed in every reply: 1000 for init, 6 for customer service.
         */
        private final int code;

        ExtensionReply(int code) {
            this.code = code;
        }

        @Override
        public void onSuccess(String data) {
            // The success data is not used; only flag 0 is sent.
            send(0, null);
        }

        @Override
        public void onFail(int failCode, String msg) {
            try {
                // For example, init failing with 3 and "no net" sends
                // {"code":1000,"msg":{"flag":1,"desc":{"code":3,"info":"no net"}}}.
                send(1, new JSONObject().put("code", failCode).put("info", msg));
            } catch (JSONException e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }
        }

        private void send(int flagValue, JSONObject desc) {
            try {
                JSONObject flag = new JSONObject();
                flag.put("flag", flagValue);
                // Only failures carry desc; a success has the flag alone.
                if (desc != null) {
                    flag.put("desc", desc);
                }
                JSONObject response = new JSONObject();
                response.put("code", code);
                response.put("msg", flag);
                // msg holds a JSON object, not a string, and every extension reply goes out on
                // channel 54.
                U8SDK.getInstance().onResult(54, response.toString());
            } catch (JSONException e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }
        }
    }
}
