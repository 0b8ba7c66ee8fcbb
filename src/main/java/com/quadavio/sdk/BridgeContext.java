/*
 * Holds one shared payment session, created lazily: an Input naming the pay channel and its order
 * data, an Output collecting the channel's result, and an isPaying flag. Reset drops the instance,
 * so the next getInstance starts again from default values.
 */
package com.quadavio.sdk;

import com.quadavio.sdk.alipay.AliPayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class BridgeContext {
	public enum PayType {
		ALIPAY, WECHAT, HUABEI, PAGEPAY
	}

	private static BridgeContext s_inst;

	public static class Input {
		public PayType payType;
		public String alipayOrderInfo;
		public String huabeiOrderInfo;
		public PayReq wechatPayReq;
	}

	public static class Output {
		public boolean isPayFinished = false;
		public AliPayResult alipayResult;
		public int wechatResultCode;
	}

	public Input input = new Input();
	public Output output = new Output();
	public boolean isPaying = false;

	public static BridgeContext getInstance() {
		if (s_inst == null)
			s_inst = new BridgeContext();
		return s_inst;
	}

	/**
	 * HGSDK calls this whenever a payment ends, so channel data and results never carry over into
	 * the next payment.
	 */
	public static void Reset() {
		s_inst = null;
	}
}
