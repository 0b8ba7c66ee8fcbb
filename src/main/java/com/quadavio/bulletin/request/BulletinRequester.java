/*
 * Fetches red dot and popup info for one bulletin type over HTTP. tryStartRequestTask sets a busy
 * flag and schedules requestRedDotAndPopup on a Timer after one second. That method builds the URL
 * from the configured host, the app code, the type and the target's dynamic parameters, then sends
 * it with OkHttp asynchronously. The "data" object of the reply is parsed into a
 * BulletinInfoResponse and handed to the listener. The busy flag is cleared on failure, on any
 * response, or when building the request throws, so one requester runs at most one request at a
 * time.
 */
package com.quadavio.bulletin.request;

import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BulletinRequester {

    /**
     * Set by tryStartRequestTask and cleared by the HTTP callbacks or the outer catch; while it is
     * true, new start calls are dropped.
     */
    private boolean isRequesting = false;

    private int type;

    /**
     * One Timer per requester; its background thread runs requestRedDotAndPopup.
     */
    private Timer mWaitingTimer = new Timer();

    private IBulletinInfoRequestListener requestListener;

    public BulletinRequester(int type, IBulletinInfoRequestListener listener) {
        this.type = type;
        this.requestListener = listener;
    }

    /**
     * Always adds code and type. Then, for each configured target with this type, each name in its
     * paramList adds one query parameter, and unknown names are ignored. For example, paramList
     * ["channel","language"] with language "en" yields ...?code=X&type=2&channel=C&lang=en. Note
     * that "language" is sent as "lang", and an empty language or server is left out.
     */
    private void buildRequestRedDotInfoParams(HttpUrl.Builder url) {
        // 添加动态参数
        url.addQueryParameter("code", BulletinConfigManager.getBulletinConfig().appCode)
                .addQueryParameter("type", String.valueOf(type));
        // 动态参数可能会是channel, 需要区分具体type
        for (BulletinTarget target : BulletinConfigManager.getBulletinConfig().bulletinList) {
            if (target.type == type) {
                // 遍历动态参数列表param_list
                for (String param : target.paramList) {
                    if ("channel".equals(param)) {
                        url.addQueryParameter("channel", String.valueOf(BulletinSdk.channel));
                    }
                    if ("subChannel".equals(param)) {
                        url.addQueryParameter("subChannel", String.valueOf(BulletinSdk.subChannel));
                    }
                    if ("platform".equals(param)) {
                        url.addQueryParameter("platform", "Android");
                    }
                    if ("language".equals(param)) {
                        if (!TextUtils.isEmpty(BulletinSdk.language)) {
                            url.addQueryParameter("lang", BulletinSdk.language);
                        }
                    }
                    if ("server".equals(param)) {
                        if (!TextUtils.isEmpty(BulletinSdk.server)) {
                            url.addQueryParameter("server", BulletinSdk.server);
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求红点和弹窗标识信息
     */
    private void requestRedDotAndPopup() {
        try {
            // 公告提供的查询红点和弹窗标识的接口host
            String host = BulletinConfigManager.getRequestBulletinInfoUrl();
            // OkHttp's HttpUrl.parse returns null for an unusable host string; the resulting
            // exception lands in the outer catch, which resets isRequesting.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(host).newBuilder();
            buildRequestRedDotInfoParams(httpBuilder);
            ULog.d("requestRedDotAndPopup: " + httpBuilder.build().toString());

            // A client is built per request with 10 second read, write and connect timeouts and
            // retry on connection failure.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request req = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();
            httpClient.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isRequesting = false;
                    ULog.e("requestRedDotAndPopup onFailure: " + ThrowableExt.stackTraceToString(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    isRequesting = false;
                    if (response.body() != null) {
                        // The body can be read as a string only once, so it is kept in resStr for
                        // both logging and parsing.
                        String resStr = response.body().string();
                        ULog.d("requestRedDotAndPopup response: " + resStr);
                        // 将服务器返回的数据异步传给manager，manager再分发到各个类型的RedDotManager进行判断和回调
                        try {
                            JSONObject resJson = new JSONObject(resStr);
                            // The reply must have the shape {"data":{...}}; a missing or
                            // non-object "data" throws, is logged, and the listener is not called.
                            JSONObject dataJson = resJson.getJSONObject("data");
                            // 保存本地并分发红点状态，回调AS的方法
                            BulletinInfoResponse bulletinRequestInfo = BulletinInfoResponse.parse(dataJson);
                            if (bulletinRequestInfo != null) {
                                if (requestListener != null)
                                    requestListener.onServerResponse(bulletinRequestInfo);
                            }

                        } catch (Exception e) {
                            ULog.e("requestRedDotAndPopup parse data exception: " + ThrowableExt.stackTraceToString(e));
                        }
                    } else {
                        ULog.e("requestRedDotAndPopup response.body() is null!");
                    }
                }
            });

        } catch (Exception e) {
            // Reset here as well, so a failure before enqueue does not block every later start.
            isRequesting = false;
            ULog.e("requestRedDotAndPopup exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * A call made while a request is scheduled or in flight returns at once and is not queued, so
     * that request also covers the push or sync that caused the call.
     */
    public void tryStartRequestTask() {
        if (isRequesting) {
            ULog.i("request is running, wait");
            return;
        }
        isRequesting = true;
        // The one second (1000 ms) delay passes before requestRedDotAndPopup runs on the timer
        // thread.
        mWaitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BulletinRequester.this.requestRedDotAndPopup();
            }
        }, 1000);
    }

    /**
     * 数据回调
     */
    public interface IBulletinInfoRequestListener {
        /**
         * Called from the OkHttp response callback with a non-null parsed response.
         */
        void onServerResponse(BulletinInfoResponse bulletinRequestInfo);
    }
}
