/*
 * Starts a payment for the host game and reports the outcome through U8SDK.onResult, with code 10
 * for success and 11 for failure. When HGUser.isUseNewHGSDK has been set by setData, the whole
 * request goes to HGSDKBridge. Otherwise PayParams and the decoded addition string are mapped onto
 * a PayInput for the com.quadavio.sdk HGSDK.
 */
package com.u8.sdk;

import android.util.Log;
import android.widget.Toast;

import com.quadavio.sdk.HGCallbacks;
import com.quadavio.sdk.HGError;
import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;

public class HGPay implements IPay {

	private static final String TAG = "QuadavioSDK";

	@Override
	public void pay(PayParams payParams) {
		// The bridge path returns immediately, so none of the result mapping below applies to it.
		if (HGUser.isUseNewHGSDK) {
			Log.d(TAG, "pay with setData");
			HGSDKBridge.getInstance().pay(payParams);
			return;
		}
        if (HGSDK.getInstance().isDebug()) {
            // the token itself is not written to the log
            Log.d("HGPay Token:", payParams.getToken() != null ? "<hidden>" : "null");
            Log.d("HGPay Addition:", payParams.getAddition());
        }
        HGPayAddition additions = new HGPayAddition(payParams.getAddition());
        HGModels.PayInput hgPayParams = new HGModels.PayInput();
        hgPayParams.worldId = payParams.getWorldID();
        hgPayParams.orderId = payParams.getOrderID();
        // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        hgPayParams.timestamp = System.currentTimeMillis() / 1000;
        hgPayParams.token = payParams.getToken();
        hgPayParams.signKey = payParams.getAppKey();
        hgPayParams.serverUrl = additions.getAsUrl();
        // The minor flag from the addition string is sent as the literal text "minor" or "adult".
        hgPayParams.extraData = additions.getIsMinor() ? "minor" : "adult";
        hgPayParams.hasPolling = additions.getIsPolling();
        HGSDK.getInstance().pay(hgPayParams, new HGCallbacks.Pay() {
            @Override
            public void onSucceed(HGModels.PayResult payResult) {
                U8PayResult res = new U8PayResult();
                // A confirmed payment gives status 0 and an unconfirmed one status 1; both are
                // sent with code 10.
                res.status = payResult.isConfirmed ? 0 : 1;
                res.outTradeNo = payResult.outTradeNo;
                U8SDK.getInstance().onResult(
                        10,
                        res.toJson());
            }

            @Override
            public void onFail(HGError error) {
                if (error.info != null && error.info.length() > 0) {
                    Toast.makeText(U8SDK.getInstance().getContext(), error.info, Toast.LENGTH_LONG).show();
                }
                int u8Status;
                // USER_CANCELED maps to 1, INTERNAL_ERROR to 2 and every other error type to 0.
                // The error text is only shown as a toast and is not put in the message.
                switch (error.type) {
                    case USER_CANCELED:
                        u8Status = 1;
                        break;
                    case INTERNAL_ERROR:
                        u8Status = 2;
                        break;
                    default:
                        u8Status = 0;
                        break;
                }
                U8PayFailMsg msg = new U8PayFailMsg(u8Status, null);
                if (HGSDK.getInstance().isDebug()) {
                    Log.e("U8SDK_HG", msg.toString());
                }
                U8SDK.getInstance().onResult(11, msg.toString());
            }
        });
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		// Only "pay" is reported; a null methodName throws NullPointerException, since equals is
		// called on it.
		if (methodName.equals("pay")) {
			return true;
		}
		return false;
	}

}
