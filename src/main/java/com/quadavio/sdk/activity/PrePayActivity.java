/*
 * Lets the user pick WeChat, Alipay or Huabei payment, asks the server to create the order for
 * that method, and hands the server's order data to BridgeActivity through the shared
 * BridgeContext singleton. When this activity resumes and BridgeContext reports a finished
 * payment, it maps the app-level result to a confirm-order request, sent once or as a poll
 * depending on HGSDK. Every outcome ends in one HGSDK call: notifyPaymentSucceed with a confirmed
 * or unconfirmed flag, or notifyPaymentFail with USER_CANCELED or INTERNAL_ERROR. The order of use
 * is fixed: BridgeContext is reset in onCreate, filled just before BridgeActivity starts, and read
 * back in onResume.
 */
package com.quadavio.sdk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.HGCallbacks;
import com.quadavio.sdk.HGError;
import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.alipay.AliPayResult;
import com.quadavio.sdk.utils.Consts;
import com.quadavio.sdk.utils.FastActionDetector;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;
import com.quadavio.sdk.utils.TimeUtil;
import com.quadavio.sdk.weixin.BaseWXActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

@SuppressWarnings("ConstantConditions") public class PrePayActivity extends BaseActivity
{
	private static final String TAG = "HG_PAYGROUP";
	private static final int THREAD_WAIT_INTERVAL = 60;

	private ImageView m_wechatPayIcon;
	private ImageView m_alipayIcon;
	private ImageView m_huabeiPayIcon;

	private TextView m_wechatPayTV;
	private TextView m_alipayTV;
	private TextView m_huabeiPayTV;

	private ImageView m_wechatPayFlag;
	private ImageView m_alipayPayFlag;
	private ImageView m_huabeiPayFlag;

	private RadioButton m_wechatPayBtn;
	private RadioButton m_alipayPayBtn;
	private RadioButton m_huabeiPayBtn;

	/**
	 * The method the confirm button acts on. It starts as Alipay and changes only in
	 * selectPayType, so it matches whichever radio button was checked last.
	 */
	private int m_payType = Consts.PAYMENT_TYPE_ALIPAY;

	private View.OnClickListener m_buttonListeners = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			int id = v.getId();
			// The click is dropped whenever FastActionDetector.isFastAction() returns true. This
			// check runs before either button is handled, so rapid taps are filtered out before an
			// order request can start.
			if (FastActionDetector.isFastAction()) return;

			if (id == Res.id.BTN_PAYMENT_SELECT) {
				switch (m_payType) {
					case Consts.PAYMENT_TYPE_WECHAT:
						_payViaWechat();
						break;
					case Consts.PAYMENT_TYPE_ALIPAY:
						_payViaAlipay();
						break;
					case Consts.PAYMENT_TYPE_HUABEI:
						_payViaHuabei();
						break;
					default:
						Log.e(TAG, "unsupported payment type");
						break;
				}
			} else if (id == Res.id.BTN_PAYMENT_CANCEL) {
				// Cancel goes through onBackPressed, so it takes the same path as the back key:
				// the superclass back handling runs first, then a user-cancel error is reported.
				PrePayActivity.this.onBackPressed();
			}
		}
	};

	/**
	 * The current payment screen, used as the Context for the Alipay-install check and the Huabei
	 * toast. It is set in onCreate and cleared in onDestroy only while it still points at that
	 * same activity.
	 */
	private static volatile PrePayActivity s_instance;

	@Override protected void onCreate(Bundle savedInst)
	{
		s_instance = this;

		// Reset happens before anything else on this screen. onResume acts on the BridgeContext
		// output flags, so the bridge state must be fresh before any bridge launch.
		BridgeContext.Reset();

		super.onCreate(savedInst);

		Res.initIfNot(getApplicationContext());

		Intent intent = getIntent();
		Boolean isMinor = false;
		// Huabei is hidden only when this extra equals "minor" in any letter case. A missing extra
		// or any other value counts as adult.
		String hgIdentity = intent.getStringExtra("hgsdk_payment_minor/adult_identity");
		if (hgIdentity != null && hgIdentity.equalsIgnoreCase("minor")) {
			isMinor = true;
		}
		_initViews(isMinor);
	}

	/**
	 * 初始化UI元素
	 */
	private void _initViews(Boolean isMinor)
	{
		// The fullscreen flag is added before setContentView, so the panel is laid out without the
		// status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Res.layout.PANEL_PREPAY);

		findViewById(Res.id.BTN_PAYMENT_SELECT).setOnClickListener(m_buttonListeners);
		findViewById(Res.id.BTN_PAYMENT_CANCEL).setOnClickListener(m_buttonListeners);

		// radio payment group 
		RadioGroup m_payGroup = (RadioGroup)findViewById(Res.id.BTN_PAYMENT_GROUP);
		m_wechatPayBtn = (RadioButton)findViewById(Res.id.BTN_WECHAT);
		m_alipayPayBtn = (RadioButton)findViewById(Res.id.BTN_ALIPAY);
		m_huabeiPayBtn = (RadioButton)findViewById(Res.id.BTN_HUABEI);

		// radio payment icon 
		m_wechatPayIcon = (ImageView)findViewById(Res.id.IV_ICON_WECHAT);
		m_alipayIcon = (ImageView)findViewById(Res.id.IV_ICON_ALIPAY);
		m_huabeiPayIcon = (ImageView)findViewById(Res.id.IV_ICON_HUABEI);

		// radio payment text view
		m_wechatPayTV = (TextView)findViewById(Res.id.TV_WECHAT);
		m_alipayTV = (TextView)findViewById(Res.id.TV_ALIPAY);
		m_huabeiPayTV = (TextView)findViewById(Res.id.TV_HUABEI);

		// radio payment flag
		m_wechatPayFlag = (ImageView)findViewById(Res.id.FLAG_WECHAT);
		m_alipayPayFlag = (ImageView)findViewById(Res.id.FLAG_ALIPAY);
		m_huabeiPayFlag = (ImageView)findViewById(Res.id.FLAG_HUABEI);

		// group 点击选择支付类型
		m_payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				selectPayType(checkedId);
			}
		});

		// 默认选择支付宝
		m_payType = Consts.PAYMENT_TYPE_ALIPAY;
		m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
		// 确定是否需要屏蔽花呗支付
		if (isMinor) {
			m_huabeiPayBtn.setVisibility(View.GONE);
			m_huabeiPayIcon.setVisibility(View.GONE);
			m_huabeiPayTV.setVisibility(View.GONE);
			m_huabeiPayFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择不同的支付方式
	 * @param buttonId 支付方式编号
	 */
	private void selectPayType(int buttonId)
	{
		// Each branch acts only if its button is now checked. It then sets m_payType and redraws
		// all three flags so exactly one shows as selected. For example, moving from Alipay to
		// WeChat gives the flags YES, NO, NO and sets m_payType to WECHAT. Ids other than the
		// three buttons leave everything unchanged.
		if (buttonId == Res.id.BTN_WECHAT) {
			if (m_wechatPayBtn.isChecked()) {
				m_payType = Consts.PAYMENT_TYPE_WECHAT;
				m_wechatPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
				m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
				m_huabeiPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
			}

		} else if (buttonId == Res.id.BTN_ALIPAY) {
			if (m_alipayPayBtn.isChecked()) {
				m_payType = Consts.PAYMENT_TYPE_ALIPAY;
				m_wechatPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
				m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
				m_huabeiPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
			}
		} else if (buttonId == Res.id.BTN_HUABEI) {
			if (m_huabeiPayBtn.isChecked()) {
				m_payType = Consts.PAYMENT_TYPE_HUABEI;
				m_wechatPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
				m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
				m_huabeiPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
			}
		}
	}

	@Override protected void onResume()
	{
		super.onResume();

		BridgeContext context = BridgeContext.getInstance();
		// isPayFinished is cleared before the result is handled, so a later resume does not
		// process the same result twice. Alipay, Huabei and page pay all carry an AliPayResult and
		// share one handler.
		if (context.output.isPayFinished) {
			context.output.isPayFinished = false;
			if (context.input.payType == BridgeContext.PayType.ALIPAY ||
					context.input.payType == BridgeContext.PayType.HUABEI ||
					context.input.payType == BridgeContext.PayType.PAGEPAY) {
				_handleAlipayResult(context.output.alipayResult);
			} else if (context.input.payType == BridgeContext.PayType.WECHAT) {
				_handleWechatResult(context.output.wechatResultCode);
			}
		}
	}

	@Override protected void onDestroy()
	{
		// A newer PrePayActivity may already have replaced s_instance; clearing it only when it
		// matches avoids dropping that newer reference.
		if (s_instance == this) {
			s_instance = null;
		}
		super.onDestroy();

		// HGSDK is told the screen closed after the superclass teardown has finished.
		HGSDK.getInstance().notifyPrePayActivityClosed();
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();

		_cancelPayment();
	}

	@Override public void finish()
	{
		super.finish();
		// The closing screen fades out over a stationary one, matching the fade-in used when
		// BridgeActivity opens.
		overridePendingTransition(Res.anim.ACT_STAY, Res.anim.ACT_FADE_OUT);
	}

	/**
	 * Poll callbacks for confirming an order. It resends the fixed request while the server
	 * reports CONFIRM_ORDER_RESULT_NOT_YET. A body that cannot be parsed stops the poll. The last
	 * body decides between confirmed success and an error alert, and a poll timeout counts as
	 * unconfirmed success.
	 */
	private class ConfirmOrderPolling extends HGCallbacks.Polling
	{
		private JSONObject m_request;

		public ConfirmOrderPolling(JSONObject request)
		{
			m_request = request;
		}

		@Override public JSONObject onRequest()
		{
			return m_request;
		}

		@Override public boolean checkShouldContinue(String body)
		{
			boolean shouldContinue = false;

			try {
				JSONObject json = new JSONObject(body);
				int status = json.getInt("status");
				if (status == Consts.CONFIRM_ORDER_RESULT_NOT_YET) {
					shouldContinue = true;
				}
			} catch (Exception e) {
				Log.e("ConfirmOrder",
						TextUtils.formatSafe("Confirm order failed with body:%s", body));
				shouldContinue = false;
			}

			return shouldContinue;
		}

		@Override public void onSucceed(String lastBody)
		{
			// Status starts at the internal-error code, so a body that cannot be parsed still
			// fills the alert message with a status number.
			int status = Consts.CONFIRM_ORDER_RESULT_INTERNAL_ERROR;
			boolean isSuc = false;
			try {
				JSONObject json = new JSONObject(lastBody);
				status = json.getInt("status");
				isSuc = status == Consts.CONFIRM_ORDER_RESULT_SUC;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isSuc) {
				// success
				_notifyConfirmPaySuc(true);

			} else {
				// failed
				_notifyConfirmPayError(
						TextUtils.formatSafe(Res.getString(Res.string.HG_CONFIRM_PAY_ERROR), status),
						null);
			}
		}

		@Override public void onFail(String errorInfo)
		{
			_notifyConfirmPayError(Res.getString(Res.string.HG_CONFIRM_PAY_FAILED),
					errorInfo);
		}

		@Override public void onTimeout()
		{
			_notifyConfirmPaySuc(false);
		}
	}

	/**
	 * The activity closes first, then HGSDK is told of success. isConfirmed is true only when the
	 * server returned CONFIRM_ORDER_RESULT_SUC. Pending and timeout both pass false.
	 */
	private void _notifyConfirmPaySuc(boolean isConfirmed)
	{
		finish();
		HGSDK.getInstance().notifyPaymentSucceed(isConfirmed);
	}

	/** 确认订单 */
	private void _confirmOrderService(String url, JSONObject request)
	{
		// One confirm response has three outcomes. Status SUC gives confirmed success. Status
		// NOT_YET gives unconfirmed success. Any other status, or an unparseable body, gives an
		// error alert that carries the status.
		HGCallbacks.Network networkCallbacks = new HGCallbacks.Network()
		{
			@Override public JSONObject onRequest()
			{
				return request;
			}

			@Override public void onSucceed(String body)
			{
				int status = Consts.CONFIRM_ORDER_RESULT_INTERNAL_ERROR;
				boolean isSuc = false;
				// {0:确认完成；2:待确认}
				boolean isPending = false;
				try {
					JSONObject json = new JSONObject(body);
					status = json.getInt("status");
					isSuc = status == Consts.CONFIRM_ORDER_RESULT_SUC;
					isPending = status == Consts.CONFIRM_ORDER_RESULT_NOT_YET;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (isSuc) {
					// success
					_notifyConfirmPaySuc(true);

				} else if (isPending) {
					// 待确认
					_notifyConfirmPaySuc(false);
				} else {
					// failed
					_notifyConfirmPayError(
							TextUtils.formatSafe(Res.getString(Res.string.HG_CONFIRM_PAY_ERROR), status),
							null);
				}
			}

			@Override public void onFail(String errorInfo, boolean isTimeout)
			{
				// A timed-out confirm is reported as unconfirmed success rather than failure.
				// Other network failures show the confirm-failed alert with the error text.
				if (isTimeout) {
					_notifyConfirmPaySuc(false);
				} else {
					_notifyConfirmPayError(Res.getString(Res.string.HG_CONFIRM_PAY_FAILED),
							errorInfo);
				}
			}
		};

		// With polling enabled, the pending status may be retried before a final result arrives.
		// Without it, a single reply is final.
		if (HGSDK.getInstance().hasPolling()) {
			sendPollingService(url, networkCallbacks);
		} else {
			sendService(url, networkCallbacks);
		}
	}

	private void _notifyConfirmPayError(String alert, final String errorInfo)
	{
		// The activity is closed and the failure reported only inside the runnable handed to
		// alert, not at the moment this method is called.
		alert(alert, new Runnable(){
			@Override public void run()
			{
				finish();

				HGError error = new HGError();
				error.type = HGError.Type.INTERNAL_ERROR;
				error.info = errorInfo;
				HGSDK.getInstance().notifyPaymentFail(error);
			}
		});
	}

	/**
	 * This activity stays underneath BridgeActivity. When it comes back to the front, onResume
	 * reads the payment result left in BridgeContext.
	 */
	private void _startBridgeActivity()
	{
		Intent intent = new Intent();
		intent.setClass(this, BridgeActivity.class);
		startActivity(intent);
		overridePendingTransition(Res.anim.ACT_FADE_IN, Res.anim.ACT_STAY);
	}

	/**
	 * 分析支付宝支付结果
	 */
	private void _handleAlipayResult(AliPayResult result)
	{
		if (HGSDK.getInstance().isDebug()) {
			Log.d("HGSDK", TextUtils.formatSafe("Pay result from alipay:%s", result.toString()));
		}

		// The checks run in order: confirm-needed first, then user cancel. Anything else is a
		// failure whose message includes the Alipay result status.
		if (result.CheckIfNeedConfirmOrder()) {
			_CheckAlipayPayResult(result.getResult(), result.CheckEnsuredSuc());
		} else if (result.CheckIfUserCancel()) {
			finish();
			_cancelPayment();
		} else {
			_notifyCreateOrderOrPayFailed(
					TextUtils.formatSafe(Res.getString(Res.string.HG_ALIPAY_INTERNAL_ERROR),
							result.getResultStatus()));
		}
	}

	/**
	 * 微信支付结果：
	 * 0成功，确认订单
	 * -2用户取消
	 * 其他为错误
	 */
	private void _handleWechatResult(int weixinPayResult)
	{
		// Cancel closes the screen and reports a user cancel. Success starts server confirmation.
		// The failed code and every unknown code report an internal error.
		switch (weixinPayResult) {
			case BaseWXActivity.WEI_PAY_RESULT_CANCEL:
				finish();
				_cancelPayment();
				break;

			case BaseWXActivity.WEI_PAY_RESULT_SUCCESS:
				_CheckWechatPayResult();
				break;

			case BaseWXActivity.WEI_PAY_RESULT_FAILED:
			default:
				_notifyCreateOrderOrPayFailed(
						Res.getString(Res.string.HG_WECHAT_PAY_FAILED_WITH_ERROR));
				break;
		}
	}

	private void _payViaWechat()
	{
		IWXAPI wxApi = HGSDK.getInstance().getWXAPI();
		// Both WeChat client checks only show a toast and return, so the user stays on this screen
		// and can choose another method.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(PrePayActivity.this, Res.getString(Res.string.HG_WECHAT_NOT_INSTALLED),
					Toast.LENGTH_LONG).show();
			return;
		}
		// 微信客户端需支持支付接口
		if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
			Toast.makeText(PrePayActivity.this, Res.getString(Res.string.HG_WECHAT_NOT_SUPPORTED),
					Toast.LENGTH_LONG).show();
			return;
		}

		final String url = HGSDK.getInstance().payWechatUrl();
		sendService(url, new HGCallbacks.Network()
		{
			@Override public JSONObject onRequest()
			{
				JSONObject request = new JSONObject();
				HGModels.PayInput in = HGSDK.getInstance().payInput();
				try {
					request.put("token", in.token);
					request.put("version", HGSDK.version());
					request.put("orderId", in.orderId);
					request.put("time", TimeUtil.timestamp());

					// The sign is computed over token, version, orderId and time before "sign"
					// itself is added. If put throws, the request is returned only partly filled.
					String sign = TextUtils.genRequestSign(request);
					request.put("sign", sign);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return request;
			}

			@Override public void onSucceed(String body)
			{
				// A server "err" field, or a body that is not JSON, ends the flow here with a
				// failure report before requestObj is read.
				String errorInfo = _checkCreateOrderResult(body);
				if (!TextUtils.isNullOrEmpty(errorInfo)) {
					_notifyCreateOrderOrPayFailed(errorInfo);
					return;
				}

				// All seven requestObj fields must be present. Any missing one makes getString
				// throw, leaves isSuc false, and reports a create-order response error.
				boolean isSuc = false;
				PayReq req = new PayReq();
				try {
					JSONObject json = new JSONObject(body);
					JSONObject requestObj = json.getJSONObject("requestObj");
					req.appId = requestObj.getString("appid");
					req.partnerId = requestObj.getString("partnerid");
					req.prepayId = requestObj.getString("prepayid");
					req.packageValue = requestObj.getString("package");
					req.nonceStr = requestObj.getString("noncestr");
					req.timeStamp = requestObj.getString("timestamp");
					req.sign = requestObj.getString("sign");

					isSuc = true;
				} catch (Exception e) {
					Log.e("HGSDK", String.format("Pay failed with order response:%s", body));
					e.printStackTrace();
				}

				if (isSuc) {
					BridgeContext.Input input = new BridgeContext.Input();
					input.payType = BridgeContext.PayType.WECHAT;
					input.wechatPayReq = req;
					BridgeContext.getInstance().input = input;
					// The input is stored and isPaying is cleared before BridgeActivity starts,
					// because the bridge reads this state when it runs.
					BridgeContext.getInstance().isPaying = false;

					_startBridgeActivity();
				} else {
					_notifyCreateOrderOrPayFailed(
							Res.getString(Res.string.HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR));
				}
			}

			@Override public void onFail(String errorInfo, boolean isTimeout)
			{
				_notifyCreateOrderOrPayFailed(errorInfo);
			}
		});
	}

	/**
	 * 检查是否安装支付宝客户端
	 */
	private boolean isAliPayInstalled(Context context)
	{
		// The client counts as installed when some activity resolves an ACTION_VIEW intent for
		// this alipays scheme URI.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	private void _payViaAlipay()
	{
		final String url = HGSDK.getInstance().payAlipayUrl();
		sendService(url, new HGCallbacks.Network()
		{
			@Override public JSONObject onRequest()
			{
				JSONObject request = new JSONObject();
				HGModels.PayInput in = HGSDK.getInstance().payInput();
				try {
					request.put("token", in.token);
					request.put("version", HGSDK.version());
					request.put("orderId", in.orderId);
					request.put("time", TimeUtil.timestamp());

					// pcredit is 0 here and 1 in the Huabei request. Only when the Alipay client
					// is missing does the request also ask for page pay with a return URL.
					request.put("pcredit", 0);
					if (!isAliPayInstalled(s_instance)) {
						request.put("pagePay", 1);
						request.put("returnUrl", HGSDK.getInstance().pagePayReturnUrl());
					}

					String sign = TextUtils.genRequestSign(request);
					request.put("sign", sign);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return request;
			}

			@Override public void onSucceed(final String body)
			{
				String errorInfo = _checkCreateOrderResult(body);
				if (!TextUtils.isNullOrEmpty(errorInfo)) {
					_notifyCreateOrderOrPayFailed(errorInfo);
					return;
				}

				boolean isSuc = false;
				String orderInfo = null;
				boolean pagePay = false;
				try {
					JSONObject json = new JSONObject(body);
					orderInfo = json.getString("qs");
					// "pagePay" is required alongside "qs". A response without it throws, leaves
					// isSuc false, and reports a create-order error even when "qs" is present.
					pagePay = json.getBoolean("pagePay");
					isSuc = true;
				} catch (Exception e) {
					Log.e("HGSDK", String.format("Pay failed with order response:%s", body));
					e.printStackTrace();
				}

				if (isSuc) {
					BridgeContext.Input input = new BridgeContext.Input();
					input.payType = BridgeContext.PayType.ALIPAY;
					// A page-pay order is tagged PAGEPAY, but onResume still routes its result to
					// _handleAlipayResult.
					if (pagePay) {
						input.payType = BridgeContext.PayType.PAGEPAY;
					}
					input.alipayOrderInfo = orderInfo;
					BridgeContext.getInstance().input = input;
					BridgeContext.getInstance().isPaying = false;

					_startBridgeActivity();
				} else {
					_notifyCreateOrderOrPayFailed(
							Res.getString(Res.string.HG_ALIPAY_PAY_CREATE_ORDER_RESPONSE_ERROR));
				}
			}

			@Override public void onFail(String errorInfo, boolean isTimeout)
			{
				_notifyCreateOrderOrPayFailed(errorInfo);
			}
		});
	}

	private void _payViaHuabei()
	{
		// Huabei has no page-pay fallback, so without the Alipay client the flow stops with a
		// toast and no request is sent.
		if (!isAliPayInstalled(s_instance)) {
			Toast.makeText(s_instance, "未安装支付宝客户端，无法使用花呗支付", Toast.LENGTH_LONG).show();
			return;
		}

		final String url = HGSDK.getInstance().payHuabeiUrl();
		sendService(url, new HGCallbacks.Network()
		{
			@Override public JSONObject onRequest()
			{
				JSONObject request = new JSONObject();
				HGModels.PayInput in = HGSDK.getInstance().payInput();
				try {
					request.put("token", in.token);
					request.put("version", HGSDK.version());
					request.put("orderId", in.orderId);
					request.put("time", TimeUtil.timestamp());

					request.put("pcredit", 1);

					String sign = TextUtils.genRequestSign(request);
					request.put("sign", sign);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return request;
			}

			@Override public void onSucceed(final String body)
			{
				String errorInfo = _checkCreateOrderResult(body);
				if (!TextUtils.isNullOrEmpty(errorInfo)) {
					_notifyCreateOrderOrPayFailed(errorInfo);
					return;
				}

				boolean isSuc = false;
				String orderInfo = null;
				try {
					JSONObject json = new JSONObject(body);
					orderInfo = json.getString("qs");
					isSuc = true;
				} catch (Exception e) {
					Log.e("HGSDK", String.format("Pay failed with order response:%s", body));
					e.printStackTrace();
				}

				if (isSuc) {
					BridgeContext.Input input = new BridgeContext.Input();
					input.payType = BridgeContext.PayType.HUABEI;
					input.huabeiOrderInfo = orderInfo;
					BridgeContext.getInstance().input = input;
					BridgeContext.getInstance().isPaying = false;

					_startBridgeActivity();
				} else {
					_notifyCreateOrderOrPayFailed(
							Res.getString(Res.string.HG_HUABEI_PAY_CREATE_ORDER_RESPONSE_ERROR));
				}
			}

			@Override public void onFail(String errorInfo, boolean isTimeout)
			{
				_notifyCreateOrderOrPayFailed(errorInfo);
			}
		});
	}

	private void _CheckWechatPayResult()
	{
		String url = HGSDK.getInstance().confirmWechatUrl();
		JSONObject request = new JSONObject();
		try {
			request.put("token", HGSDK.getInstance().payInput().token);
			request.put("version", HGSDK.version());
			request.put("orderId", HGSDK.getInstance().getOrderId());
			// resultStatus is fixed at 0, because this runs only for the WeChat success code.
			request.put("resultStatus", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		_confirmOrderService(url, request);
	}

	private void _CheckAlipayPayResult(String alipayResult, boolean isEnsuredSuc)
	{
		String url = HGSDK.getInstance().confirmAlipayUrl();
		JSONObject request = new JSONObject();
		try {
			request.put("token", HGSDK.getInstance().payInput().token);
			request.put("version", HGSDK.version());
			request.put("orderId", HGSDK.getInstance().getOrderId());
			request.put("result", alipayResult);

			// 0 marks a result that AliPayResult reports as ensured success. 1 marks one that only
			// needs server confirmation.
			request.put("resultStatus", isEnsuredSuc ? 0 : 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		_confirmOrderService(url, request);
	}

	// return check failed reason, return null if is ok
	private String _checkCreateOrderResult(String body)
	{
		String errorCode = null;
		try {
			JSONObject json = new JSONObject(body);
			if (json.has("err")) {
				errorCode = json.getString("err");
			}
		} catch (Exception e) {
			Log.e("HGSDK",
					TextUtils.formatSafe("Create order service failed with content:%s", body));
			errorCode = "-1";
		}

		String errorInfo = TextUtils.isNullOrEmpty(errorCode) ? null : TextUtils.formatSafe(
				Res.getString(Res.string.HG_CREATE_ORDER_SERVICE_ERROR), errorCode);

		return errorInfo;
	}

	/**
	 * The activity is not closed here. Callers either finish first or reach this from
	 * onBackPressed after the superclass back handling.
	 */
	private void _cancelPayment()
	{
		HGError error = new HGError();
		error.type = HGError.Type.USER_CANCELED;
		error.info = Res.getString(Res.string.HG_PAY_USER_CANCELED);

		HGSDK.getInstance().notifyPaymentFail(error);
	}

	private void _notifyCreateOrderOrPayFailed(String errorInfo)
	{
		// Finishing before notifying means the payment screen is already closing when HGSDK
		// receives the INTERNAL_ERROR.
		finish();

		HGError error = new HGError();
		error.type = HGError.Type.INTERNAL_ERROR;
		error.info = errorInfo;

		HGSDK.getInstance().notifyPaymentFail(error);
	}
}
