/*
 * Singleton that drives one payment at a time. init stores the host activity, WeChat app id and
 * server URL, and creates a main-thread Handler. pay rejects calls until init succeeds and while a
 * payment is running; otherwise it caches the request and posts a launch of PrePayActivity. A
 * payment ends through notifyPaymentSucceed, notifyPaymentFail or notifyPrePayActivityClosed. Each
 * of these clears the cache and returns to IDLE before calling the host's callback. The URL
 * getters join the configured server URL with fixed endpoint paths.
 */
package com.quadavio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadavio.sdk.activity.PrePayActivity;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;
import com.quadavio.sdk.utils.TimeUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class HGSDK {
	private enum State {
		IDLE, INITING, PAYING
	}

	private static HGSDK s_instance;

	private boolean m_isDebug;
	private Activity m_context;
	/**
	 * Intent extra key under which _goToPrePay passes PayInput.extraData to PrePayActivity.
	 */
	public final String HG_PAYMENT_ACTION = "hgsdk_payment_minor/adult_identity";
	private IWXAPI m_iwxapi;

	private String m_signKey, m_orderId;

	/**
	 * Returns the signKey of the most recent pay call; _ClearPayCache does not clear it, so it
	 * stays set after the payment ends.
	 */
	public String getAppKey() {
		return m_signKey;
	}

	private boolean m_isInited = false;
	private HGModels.InitInput m_initInput = new HGModels.InitInput();
	private State m_state = State.IDLE;
	private HGModels.PayInput m_payInput;
	private HGCallbacks.Pay m_payCallback = null;
	private String m_wechatAppId;
	private boolean m_hasPolling = false;

	private Handler m_mainHandler;

	public static HGSDK getInstance() {
		if (s_instance == null) {
			s_instance = new HGSDK();
		}
		return s_instance;
	}

	private HGSDK() {
	}

	/**
	 * Must succeed before pay. A null context only logs and leaves the SDK uninitialised. initInfo
	 * is dereferenced, so it must be non-null. A repeat call replaces the stored input and context
	 * but keeps the existing handler.
	 */
	public void init(boolean debug, Activity context,
			HGModels.InitInput initInfo) {
		if (context == null) {
			Log.e("HGSDK", "Init context shouldn't be null");
			return;
		}
		m_initInput = initInfo;
		m_isDebug = debug;
		m_context = context;
		m_wechatAppId = initInfo.wechatAppId;

		if (m_mainHandler == null)
			m_mainHandler = new Handler(Looper.getMainLooper());

		m_isInited = true;
	}

	/**
	 * When not inited or already busy, this only logs and returns, and the callback is never
	 * called.
	 */
	public void pay(HGModels.PayInput payInput, HGCallbacks.Pay callback) {
		if (!m_isInited) {
			Log.e("HGSDK", "not inited");
			return;
		} else if (m_state != State.IDLE) {
			Log.e("HGSDK", "HGSDK is busy now");
			return;
		}
		// An empty serverUrl keeps the URL given at init.
		initServerUrl(payInput.serverUrl);
		TimeUtil.SyncBaseTime(payInput.timestamp);

		// From here on, further pay calls are rejected until a notify method calls _ClearPayCache.
		m_state = State.PAYING;
		m_payInput = payInput;
		m_payCallback = callback;
		m_orderId = payInput.orderId;
		m_signKey = payInput.signKey;
		m_hasPolling = Boolean.TRUE.equals(payInput.hasPolling);
		_goToPrePay();
	}

	public void notifyPaymentFail(HGError error) {
		HGCallbacks.Pay temp = _ClearPayCache();
		if (temp != null)
			temp.onFail(error);
		else
			Log.e("HGSDK", "no callback available");
	}

	public void notifyPrePayActivityClosed() {
		if (m_mainHandler != null) {
			// The check runs 30 ms later. If a success or failure notification has already cleared
			// m_payInput by then, nothing is reported, so the host still gets only one callback.
			m_mainHandler.postDelayed(new Runnable() {

				public void run() {
					if (m_payInput != null) {
						HGError error = new HGError();
						BridgeContext bridgeContext = BridgeContext.getInstance();
						// If a channel payment is marked in progress, the failure gets type NONE
						// and no message; otherwise it is reported as a user cancellation with a
						// localised text.
						if (bridgeContext != null && bridgeContext.isPaying)
							error.type = HGError.Type.NONE;
						else {
							error.type = HGError.Type.USER_CANCELED;
							error.info = Res
									.getString(Res.string.HG_PAY_USER_CANCELED);
						}
						notifyPaymentFail(error);
						Log.e("HGSDK", "unexpected exit of PrePayActivity");
					}
				}
			}, 30);
		}
	}

	public void notifyPaymentSucceed(boolean isConfirmed) {
		HGModels.PayResult result = new HGModels.PayResult();
		// Read before _ClearPayCache, which sets m_orderId to null.
		result.outTradeNo = getOrderId();
		result.isConfirmed = isConfirmed;
		HGCallbacks.Pay temp = _ClearPayCache();
		if (temp != null)
			temp.onSucceed(result);
		else
			Log.e("HGSDK", "no callback available");
	}

	public Context context() {
		return m_context;
	}

	public HGModels.PayInput payInput() {
		return m_payInput;
	}

	public String getOrderId() {
		return m_orderId;
	}

	public boolean isDebug() {
		return m_isDebug;
	}

	public boolean hasPolling() {
		return m_hasPolling;
	}

	public void initServerUrl(String url) {
		if (TextUtils.isNullOrEmpty(url)) {
			return;
		}
		if (m_initInput == null) {
			m_initInput = new HGModels.InitInput();
		}
		m_initInput.serverUrl = url;
	}

	/**
	 * Returns "" when no server URL is set. A slash is added only if the URL lacks one, so
	 * "srv/api" and "srv/api/" both give "srv/api/pay/createOrderWechat".
	 */
	public String payWechatUrl() {
		if (TextUtils.isNullOrEmpty(m_initInput.serverUrl)) {
			return "";
		}
		String pathPattern = m_initInput.serverUrl.endsWith("/") ? "%s%s"
				: "%s/%s";
		String path = String.format(pathPattern, m_initInput.serverUrl,
				"pay/createOrderWechat");
		return path;
	}

	public String payAlipayUrl() {
		if (TextUtils.isNullOrEmpty(m_initInput.serverUrl)) {
			return "";
		}
		String pathPattern = m_initInput.serverUrl.endsWith("/") ? "%s%s"
				: "%s/%s";
		String path = String.format(pathPattern, m_initInput.serverUrl,
				"pay/createOrderAlipay");
		return path;
	}

	public String pagePayReturnUrl() {
		if (TextUtils.isNullOrEmpty(m_initInput.serverUrl)) {
			return "";
		}
		String pathPattern = m_initInput.serverUrl.endsWith("/") ? "%s%s"
				: "%s/%s";
		String path = String.format(pathPattern, m_initInput.serverUrl,
				"pay/success");
		return path;
	}

	/**
	 * Builds the same endpoint as payAlipayUrl.
	 */
	public String payHuabeiUrl() {
		if (TextUtils.isNullOrEmpty(m_initInput.serverUrl)) {
			return "";
		}
		String pathPattern = m_initInput.serverUrl.endsWith("/") ? "%s%s"
				: "%s/%s";
		String path = String.format(pathPattern, m_initInput.serverUrl,
				"pay/createOrderAlipay");
		return path;
	}

	/**
	 * Created on the first call with the context and app id from init, registered once, then
	 * reused.
	 */
	public IWXAPI getWXAPI() {
		if (m_iwxapi == null) {
			m_iwxapi = WXAPIFactory.createWXAPI(context(), m_wechatAppId);
			m_iwxapi.registerApp(m_wechatAppId);
		}
		return m_iwxapi;
	}

	public String confirmWechatUrl() {
		if (TextUtils.isNullOrEmpty(m_initInput.serverUrl)) {
			return "";
		}
		String pathPattern = m_initInput.serverUrl.endsWith("/") ? "%s%s"
				: "%s/%s";
		String path = String.format(pathPattern, m_initInput.serverUrl,
				"pay/confirmOrderWechat");
		return path;
	}

	public String confirmAlipayUrl() {
		if (TextUtils.isNullOrEmpty(m_initInput.serverUrl)) {
			return "";
		}
		String pathPattern = m_initInput.serverUrl.endsWith("/") ? "%s%s"
				: "%s/%s";
		String path = String.format(pathPattern, m_initInput.serverUrl,
				"pay/confirmOrderAlipay");
		return path;
	}

	public static String version()
	{
		return "0.1.0";
	}
	
	/**
	 * Runs on the main looper through the handler made in init; pay only gets here after init, so
	 * the handler exists. Res is initialised before its animation ids are read.
	 */
	private void _goToPrePay() {
		m_mainHandler.post(new Runnable() {

			public void run() {
				if (m_context != null) {
					Intent intent = new Intent();
					Res.initIfNot(m_context);
					intent.setClass(m_context.getApplicationContext(),
							PrePayActivity.class);
					intent.putExtra(HG_PAYMENT_ACTION, m_payInput.extraData);
					m_context.startActivity(intent);
					m_context.overridePendingTransition(
							Res.anim.ACT_FADE_IN, 
							Res.anim.ACT_STAY);
				} else {
					Log.e("HGSDK", "no context");
				}
			}
		});
	}

	/**
	 * Returns the previous callback so the caller can invoke it after state is IDLE, which lets
	 * that callback start a new pay. m_signKey and m_hasPolling are left as they were.
	 */
	private HGCallbacks.Pay _ClearPayCache() {
		m_state = State.IDLE;
		HGCallbacks.Pay temp = m_payCallback;
		m_orderId = null;
		m_payCallback = null;
		m_payInput = null;
		BridgeContext.Reset();
		return temp;
	}
}
