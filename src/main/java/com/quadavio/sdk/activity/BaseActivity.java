/*
 * Base activity for the SDK's screens. It runs one HTTP POST at a time off the main thread and
 * shows a modal loading dialog while the POST runs. sendService makes a single attempt.
 * sendPollingService retries after growing delays until a success or until the delay table is used
 * up. Both tasks ask the Network callback for the body before sending and report onSucceed or
 * onFail afterwards. m_isSendingService enforces the one-at-a-time rule. The activity also keeps
 * one alert dialog, and it dismisses both dialogs on finish and on destroy.
 */
package com.quadavio.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.quadavio.sdk.HGCallbacks;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.utils.HttpErrorException;
import com.quadavio.sdk.utils.HttpUtils;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	private Dialog m_networkDialog;
	private Dialog m_alertDialog;
	/**
	 * Set by a send call and cleared in the task's onPostExecute; while it is true, further send
	 * calls return false.
	 */
	private boolean m_isSendingService = false;

	/**
	 * isTimeout is only set together with isSucceed false; body holds either the response or the
	 * server's error text.
	 */
	private class NetworkResult {
		public String body;
		public String errorInfo;
		public boolean isSucceed;
		public boolean isTimeout;
	}

	private class ServiceTask extends AsyncTask<String, Void, NetworkResult> {
		private String m_url;
		private HGCallbacks.Network m_callbacks;
		private JSONObject m_requestBody;
		/**
		 * Both messages are looked up when the task object is constructed.
		 */
		private final String HG_NETWORK_TIMEOUT = Res
				.getString(Res.string.HG_NETWORK_TIMEOUT);
		private final String HG_NETWORK_ERROR = Res
				.getString(Res.string.HG_NETWORK_ERROR);

		public ServiceTask(String url, HGCallbacks.Network callbacks) {
			m_url = url;
			m_callbacks = callbacks;
		}

		/**
		 * Runs on the UI thread before doInBackground, so the body comes from the callback before
		 * the request starts.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			showNetworkLoading();
			m_requestBody = m_callbacks.onRequest();

			if (HGSDK.getInstance().isDebug()) {
				Log.d("HGSDK Network", String.format(
						"request to [%s] with body:%s", m_url,
						m_requestBody != null ? m_requestBody.toString() : ""));
			}
		}

		@Override
		protected NetworkResult doInBackground(String... params) {
			NetworkResult result = new NetworkResult();
			try {
				result.body = HttpUtils.httpPost(m_url, m_requestBody);
				result.isSucceed = true;

			} catch (HttpErrorException e) {
				result.isSucceed = false;

				if (e.isTimeout) {
					result.errorInfo = HG_NETWORK_TIMEOUT;
					result.isTimeout = true;
				} else {
					String strFormat = HG_NETWORK_ERROR;
					if (strFormat == null) {
						strFormat = "(%d)";
					}

					result.errorInfo = TextUtils.formatSafe(strFormat, e.code);
					result.body = e.errorInfo;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetworkResult result) {
			super.onPreExecute();
			hideNetworkLoading();
			m_isSendingService = false;

			if (result.isSucceed) {
				if (HGSDK.getInstance().isDebug()) {
					Log.d("HGSDK Network", String.format(
							"request to [%s] succeeded with body:%s", m_url,
							result.body != null ? result.body : ""));
				}
				m_callbacks.onSucceed(result.body);
			} else {
				if (HGSDK.getInstance().isDebug()) {
					Log.d("HGSDK Network", String.format(
							"request to [%s] failed with info:%s, body:%s",
							m_url, result.errorInfo != null ? result.errorInfo
									: "", result.body != null ? result.body
									: ""));
				}
				m_callbacks.onFail(result.errorInfo, result.isTimeout);
			}
		}
	}

	private class PollingTask extends AsyncTask<String, Void, NetworkResult> {
		private String m_url;
		private HGCallbacks.Network m_callbacks;
		private JSONObject m_requestBody;
		private boolean m_isDebug = false;
		private final String HG_NETWORK_TIMEOUT = Res
				.getString(Res.string.HG_NETWORK_TIMEOUT);
		private final String HG_NETWORK_ERROR = Res
				.getString(Res.string.HG_NETWORK_TIMEOUT);
		private int m_tryCount = 0;

		public PollingTask(String url, HGCallbacks.Network callback) {
			m_url = url;
			m_callbacks = callback;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showNetworkLoading();
			m_requestBody = m_callbacks.onRequest();
			m_isDebug = HGSDK.getInstance().isDebug();
			m_tryCount = 0;

			if (m_isDebug) {
				Log.d("HGSDK Network", String.format(
						"request to [%s] with body:%s", m_url,
						m_requestBody != null ? m_requestBody.toString() : ""));
			}
		}

		@Override
		protected NetworkResult doInBackground(String... params) {
			NetworkResult result;
			while (true) {
				result = new NetworkResult();
				try {
					result.body = HttpUtils.httpPost_Polling(m_url,
							m_requestBody);
					result.isSucceed = true;

				} catch (HttpErrorException e) {
					result.isSucceed = false;

					if (e.isTimeout) {
						result.isTimeout = true;
						result.errorInfo = HG_NETWORK_TIMEOUT;
					} else {
						String strFormat = HG_NETWORK_ERROR;
						if (strFormat == null) {
							strFormat = "(%d)";
						}

						result.errorInfo = String.format(strFormat, e.code);
						result.body = e.errorInfo;
					}
				}
				if (result.isSucceed && !result.isTimeout) {
					break;
				}
				if (m_tryCount >= POLLING_INTERNALS.length) {
					// This result has no errorInfo, so onFail receives null info with isTimeout
					// true.
					NetworkResult timeoutResult = new NetworkResult();
					timeoutResult.isSucceed = false;
					timeoutResult.isTimeout = true;
					result = timeoutResult;
					break;
				}
				if (m_isDebug) {
					Log.d("HGSDK Network", TextUtils.formatSafe(
							"request to %s is processing, continue with response:%s",
							m_url, result.body));
				}
				long sleep = POLLING_INTERNALS[m_tryCount++];
				try {
					// An interruption cuts the delay short but does not stop the loop.
					Thread.sleep(sleep);
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetworkResult result) {
			super.onPreExecute();
			hideNetworkLoading();
			m_isSendingService = false;

			if (result.isSucceed) {
				if (HGSDK.getInstance().isDebug()) {
					Log.d("HGSDK Polling", TextUtils.formatSafe(
							"request to [%s] succeeded with body:%s",
							m_url, result.body != null ? result.body : ""));
				}
				m_callbacks.onSucceed(result.body);
			} else if (result.isTimeout) {
				if (HGSDK.getInstance().isDebug()) {
					Log.d("HGSDK Polling",
							TextUtils.formatSafe("request to [%s] timout", m_url));
				}
				m_callbacks.onFail(result.errorInfo, true);
			} else {
				if (HGSDK.getInstance().isDebug()) {
					Log.d("HGSDK Polling", TextUtils.formatSafe(
							"request to [%s] failed with info:%s, body:%s", m_url,
							result.errorInfo != null ? result.errorInfo : "",
							result.body != null ? result.body : ""));
				}
				m_callbacks.onFail(result.errorInfo, false);
			}
		}
	}

	/**
	 * Returns false without starting anything when a request is already running or callbacks is
	 * null; the caller must check the result.
	 */
	public boolean sendService(String url, HGCallbacks.Network callbacks) {
		if (m_isSendingService || callbacks == null) {
			return false;
		}
		m_isSendingService = true;
		new ServiceTask(url, callbacks).execute();
		return true;
	}

	// delays in milliseconds between polling retries
	private static final int[] POLLING_INTERNALS = { 2000, 3000, 5000, 10000,
			15000, 15000 };

	/**
	 * Has the same guard as sendService and shares its flag, so a polling request and a single
	 * request never overlap.
	 */
	public boolean sendPollingService(String url,
			HGCallbacks.Network callbacks) {
		if (m_isSendingService || callbacks == null) {
			return false;
		}
		m_isSendingService = true;
		new PollingTask(url, callbacks).execute();
		return true;
	}

	protected void onCreate(Bundle savedInst) {
		super.onCreate(savedInst);
		// Android requires window features before content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		_dismissAllDialogs();
		super.onDestroy();
	}

	@Override
	public void finish() {
		_dismissAllDialogs();
		super.finish();
	}

	/**
	 * If an alert is already showing, the new content and callback are dropped. The dialog is not
	 * cancelable, so only its button closes it.
	 */
	public void alert(String content, final Runnable callback) {
		if (m_alertDialog == null || !m_alertDialog.isShowing()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle("");
			dialogBuilder.setMessage(content);
			dialogBuilder.setNeutralButton(
					Res.getString(Res.string.HG_DIALOG_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// After the first click the field is null, so a repeated click neither
							// dismisses twice nor runs the callback again.
							if (m_alertDialog != null) {
								m_alertDialog.dismiss();
								m_alertDialog = null;
								if (callback != null) {
									callback.run();
								}
							}
						}
					});
			m_alertDialog = dialogBuilder.create();
			m_alertDialog.show();
		}
	}

	public void showNetworkLoading() {
		// Built once and reused on later calls; only _dismissAllDialogs discards it.
		if (m_networkDialog == null) {
			Dialog progressDialog = new Dialog(this);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			final Window dialogWindow = progressDialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
			}

			View rootView = getLayoutInflater().inflate(
					Res.layout.NETWORK_LOADING, null);
			progressDialog
					.setContentView(rootView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

			m_networkDialog = progressDialog;
		}

		m_networkDialog.show();
	}

	public void hideNetworkLoading() {
		if (m_networkDialog != null) {
			// hide rather than dismiss keeps the Dialog for the next showNetworkLoading.
			m_networkDialog.hide();
		}
	}

	private void _dismissAllDialogs() {
		if (m_networkDialog != null) {
			m_networkDialog.dismiss();
			m_networkDialog = null;
		}

		if (m_alertDialog != null) {
			m_alertDialog.dismiss();
			m_alertDialog = null;
		}
	}
}
