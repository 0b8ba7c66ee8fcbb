/*
 * Relays payment results from the opensdk library to the rest of the app. Each intent, whether it
 * launches this activity or reuses it, goes to the SDK's handleIntent with this activity as the
 * IWXAPIEventHandler. The SDK then calls onResp, which records the error code, broadcasts it under
 * the wei_pay action and finishes. If the SDK rejects the intent, the activity shows an error
 * toast and finishes without broadcasting.
 */
package com.quadavio.sdk.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.activity.BaseActivity;
import com.quadavio.sdk.utils.Res;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class BaseWXActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final int WEI_PAY_RESULT_SUCCESS = 0;
    public static final int WEI_PAY_RESULT_FAILED = -1;
    public static final int WEI_PAY_RESULT_CANCEL = -2;
    public static final int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;
    public static final String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";
    public static final String WEI_PAY_RESULT_ACTION = "wei_pay";
    
    
	@Override
	protected void onCreate(Bundle savedInst) {
		super.onCreate(savedInst);
		if (!HGSDK.getInstance().getWXAPI().handleIntent(this.getIntent(), this)) {
			Toast.makeText(this, Res.getString(Res.string.HG_WECHAT_PAY_SDK_ERROR), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one that
		// first launched the activity.
		setIntent(intent);
		boolean result = HGSDK.getInstance().getWXAPI().handleIntent(intent, this);
		if(!result) {
			Toast.makeText(this, Res.getString(Res.string.HG_WECHAT_PAY_SDK_ERROR), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}
	
	/**
	 * Starts at WEI_PAY_RESULT_UNKNOWN_ERROR (-3). onResp overwrites it with resp.errCode,
	 * unchanged, before the broadcast, so receivers compare the extra against the constants above.
	 */
	private int m_resultCode = WEI_PAY_RESULT_UNKNOWN_ERROR;
	@Override
	public void onResp(BaseResp resp) {
		m_resultCode = resp.errCode;	
		Log.d("BaseWXActivity", "response code from weixin:" + m_resultCode);
		_NotifyPayResult();
		BaseWXActivity.this.finish();
	}
	
	
	private void _NotifyPayResult() {
		Intent localIntent = new Intent();
		localIntent.putExtra(WEI_PAY_RESULT_CODE_KEY, m_resultCode);
		localIntent.setAction(WEI_PAY_RESULT_ACTION);
		String packageName = this.getPackageName();
		// Setting the package limits delivery to receivers inside this app.
		if (!TextUtils.isEmpty(packageName)) {
			localIntent.setPackage(packageName);
		}
		sendBroadcast(localIntent);
	}

}
