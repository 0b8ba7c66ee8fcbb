/*
 * Implements the user interface for the host game over two back ends. The constructor initializes
 * the com.quadavio.sdk HGSDK and reports extension configs in every case. login, loginCustom,
 * showAccountCenter, logout and submitExtraData reach HGSDKBridge only when the static
 * isUseNewHGSDK flag is set by CommonExtension.setData code 1000. Otherwise they only log or do
 * nothing.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;

import org.json.JSONObject;

public class HGUser implements IUser {

	private static final String DEBUG_SWITCH_KEY = "HG_IS_DEBUG";

	private static final String WECHAT_APPID_KEY = "HG_WECHAT_APPID";

    private static final String TAG = "QuadavioSDK";

    /**
     * Mutable static shared with HGPay; nothing in these classes sets it back to false.
     */
    public static boolean isUseNewHGSDK = false;

	public HGUser(Activity context) {
		final SDKParams params = U8SDK.getInstance().getSDKParams();
		HGModels.InitInput initParams = new HGModels.InitInput();
		initParams.wechatAppId = params.getString(WECHAT_APPID_KEY);
		boolean isDebug = params.getBoolean(DEBUG_SWITCH_KEY);
		HGSDK.getInstance().init(isDebug, context, initParams);
		// The config reply with code 1 is posted to the main thread after HGSDK.init has returned.
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8SDK.getInstance().onResult(1, parseExtConfigs(params));
			}
		});
	}

	// Parse extension config and network options.
	private String parseExtConfigs(SDKParams params) {
		if (params == null) {
			return "";
		}
		JSONObject sdkConfig = CommonUtil.parseFlatDataToJson(params.getString("EXT_CONFIGS"));
		JSONObject networkOptions = CommonUtil.parseFlatDataToJson(params.getString("NETWORK_OPTIONS"));
		// Returns "" only when both parse results are null; network options alone give
		// {"networkOptions":{...}}.
		if (sdkConfig == null && networkOptions == null) {
			return "";
		}  
		if (sdkConfig == null) {
			sdkConfig = new JSONObject();
		}

		try {
			// In org.json, putting a null value removes the key, so a config without network
			// options is returned without that key.
			sdkConfig.put("networkOptions", networkOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkConfig.toString();
	}

    @Override
	public void login() {
		Log.d(TAG, "login with user");
		if (isUseNewHGSDK) {
			Log.d(TAG, "login with setData");
			HGSDKBridge.getInstance().login();
		} else {
			Log.d(TAG, "login with self");
		}
    }

    @Override
    public void loginCustom(String data) {
        Log.d(TAG, "login with custom data");
        if (isUseNewHGSDK) {
            Log.d(TAG, "login with loginCustom");
            HGSDKBridge.getInstance().loginCustom(data);
        } else {
            Log.d(TAG, "login with self");
        }
    }

    @Override
	public void switchLogin() {
	}

	@Override
	public boolean showAccountCenter() {
		boolean hasAccountCenter = false;
		// Returns true only in bridge mode, after the bridge has been asked to show the account
		// center.
		if (HGUser.isUseNewHGSDK) {
			Log.d(TAG, "show user center with setData");
			HGSDKBridge.getInstance().showAccountCenter();
			hasAccountCenter = true;
		}
		return hasAccountCenter;
	}

    @Override
	public void logout() {
		if (isUseNewHGSDK) {
			Log.d(TAG, "logout with setData");
			HGSDKBridge.getInstance().logout();
		}
	}

	@Override
	public void submitExtraData(UserExtraData userExtraData) {
		if (HGUser.isUseNewHGSDK) {
			Log.d(TAG, "submit extra data with setData");
			HGSDKBridge.getInstance().submitExtraData(userExtraData);
		}
	}

	@Override
	public boolean isSupportMethod(String methodName) {
        // The login and logout overrides are not listed, so only these two names report support.
        if (methodName.equals("showAccountCenter")) {
            return true;
        } else if (methodName.equals("nativePlugin")) {
            return true;
        }
        return false;
    }

	/**
	 * This and the following overrides are empty, so calls to them have no effect and send no
	 * result.
	 */
	@Override
	public void queryProducts() {
	}

	@Override
	public void postGiftCode(String code) {
	}

	@Override
	public void realNameRegister() {
	}

	@Override
	public void queryAntiAddiction() {
	}

	@Override
	public void exit() {
	}

	@Override
	public String getExtensionForMeta() {
		return "";
	}
}
