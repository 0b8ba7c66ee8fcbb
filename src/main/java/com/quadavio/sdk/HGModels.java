/*
 * Plain data holders: InitInput configures the SDK once, PayInput carries one payment request, and
 * PayResult is handed back on success.
 */
package com.quadavio.sdk;

public class HGModels {
	public static class InitInput {
		public String serverUrl;
		public String wechatAppId;
	}
	
	public static class PayInput {
        public String worldId;
		public String token;
		public long timestamp;
		public String orderId;
		public String signKey;
		public String serverUrl;
		public String gsTradeNo;
		public String extraData;
		/**
		 * HGSDK.pay treats null the same as false.
		 */
		public Boolean hasPolling;
	}
	
	public static class PayResult {
		public String outTradeNo;
		public boolean isConfirmed;
	}
}
