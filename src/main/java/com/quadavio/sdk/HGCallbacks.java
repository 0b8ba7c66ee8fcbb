/*
 * Abstract callback shapes. Pay reports a payment's final outcome to the host. Network lets a
 * caller build the request body in onRequest and then receive success or failure. Polling adds a
 * continue check and a separate timeout.
 */
package com.quadavio.sdk;

import org.json.JSONObject;

public class HGCallbacks {

	public static abstract class Pay {
		public abstract void onSucceed(HGModels.PayResult result);

		public abstract void onFail(HGError error);
	}

	public static abstract class Network {
		public abstract void onSucceed(String payload);

		/**
		 * isTimeout is true when BaseActivity's tasks failed by timeout rather than by an HTTP
		 * error.
		 */
		public abstract void onFail(String info, boolean isTimeout);

		public abstract JSONObject onRequest();
	}

	public static abstract class Polling
	{
		// check if should continue the polling request
		public abstract boolean checkShouldContinue(String payload);
		
		public abstract void onSucceed(String payload);

		public abstract void onTimeout();

		public abstract void onFail(String info);

		public abstract JSONObject onRequest();
	}
}
