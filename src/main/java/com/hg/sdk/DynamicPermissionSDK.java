/*
 * Bridges a host game's integer-coded requests to several SDK modules and reports their outcomes
 * back through U8SDK.onResult with result code 54. initWhenActivityCreate hooks the download
 * module into the activity lifecycle. Unless the DISABLE_PROTOCOL parameter is true, it also shows
 * the first user protocol, creates an EventLog when the user accepts and ends the app when the
 * user exits. setData parses msg as JSON and dispatches on the request code. The environment code
 * sets up and initializes the notification, marquee, web view, bulletin, web portal and customer
 * service modules, and the other codes configure or open them. Customer service work happens only
 * when the U8_EventLog_RegionTag parameter is "sg".
 */
package com.hg.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.customerservice.CustomerServiceSDK;
import com.quadavio.customerservice.helpshift.CustomerServiceCallback;
import com.quadavio.customerservice.helpshift.UnreadMessageCallback;
import com.quadavio.download.HGDownloadSDK;
import com.quadavio.eventlog.EventLog;
import com.quadavio.marquee.MarqueeSDK;
import com.quadavio.marquee.callback.MarqueeeMessageCallback;
import com.quadavio.push.NotificationSDK;
import com.quadavio.userprotocolplugin.ProtocolListener;
import com.quadavio.userprotocolplugin.ProtocolResult;
import com.quadavio.userprotocolplugin.UserProtocol;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webviewcore.WebViewSdk;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPermissionSDK {

    private static final String TAG = "HG_PermissionRequest";

    /**
     * These values go in the outer "code" field of the JSON sent through onResult(54, ...). They
     * tell the receiver whether the report is a marquee message, a game protocol status or an
     * ended customer service session.
     */
    private static final int U8_SDK_MARQUEE_DATA     = 11;
    private static final int U8_SDK_CLOSE_WEB     = 12;
    private static final int U8_SDK_CLOSE_CUSTOM     = 13;
    
    /**
     * Request codes for global settings; 2002 must stay equal to the token code in
     * DynamicPermissionImpl and HGPushImpl so all three classes keep the token out of the log.
     */
    private static final int U8_SET_DATA_TAG_GLOBAL_ENV   = 2000;
    private static final int U8_SET_DATA_TAG_GLOBAL_LANGUAGE   = 2001;
    private static final int U8_SET_DATA_TAG_GLOBAL_TOKEN = 2002;

    /**
     * These are the setData request codes for marquee subscription, marquee unsubscription,
     * showing a game protocol, setting the server and opening customer service.
     */
    private static final int U8_SET_DATA_TAG_REGISTER      = 39;
    private static final int U8_SET_DATA_TAG_UNREGISTER    = 40;
    private static final int U8_SET_DATA_TAG_OPEN_GAME_PROTOCOL = 41;
    private static final int U8_SET_DATA_TAG_SET_SERVER    = 42;
    private static final int U8_SET_DATA_TAG_OPEN_CUSTOM = 6;

    /**
     * Both constants are 1003. The first tags the result JSON and the second is the setData
     * request code for the unread-count query, so a reply carries the same number as its request.
     */
    private static final int U8_SDK_DATA_QUERY_SERVICES_UNREAD_MESSAGE = 1003;
    private static final int U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE = 1003;

    /**
     * Created lazily by getInstance. The public constructor still allows separate instances that
     * do not share the event log fields below.
     */
    private static DynamicPermissionSDK instance;

    /**
     * These fields are filled in only when the user accepts the first protocol. The "cn" default
     * is replaced by whatever the parameter holds, even null.
     */
    private EventLog s_eventLog = null;
    private String el_AppId = "";
    private String el_RegionTag = "cn";

    public static DynamicPermissionSDK getInstance(){
        if (instance == null){
            instance = new DynamicPermissionSDK();
        }
        return instance;
    }

    public DynamicPermissionSDK(){

    }

    /**
     * Only logs; the context passed in is not used.
     */
    public void initSDKWhenAppCreate(Context context){
        Log.d(TAG, "init sdk when app create");
    }

    public void initWhenActivityCreate(){
        Log.d(TAG, "init sdk when activity create");

        // Both lifecycle callbacks pass the U8SDK context to the download module, keeping its
        // create and destroy in step with the activity.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate() {
                Log.d("HGDownloadSDK", "app create");
                HGDownloadSDK.getInstance().onCreate(U8SDK.getInstance().getContext());
            }
            @Override
            public void onDestroy() {
                Log.d("HGDownloadSDK", "app destroy");
                HGDownloadSDK.getInstance().onDestroy(U8SDK.getInstance().getContext());
            }
        });

        // Boxed so that a failed lookup, which leaves it null, counts as not disabled and the
        // protocol is still shown.
        Boolean disableProtocol = null;
        try {
            disableProtocol = U8SDK.getInstance().getSDKParams().getBoolean("DISABLE_PROTOCOL");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(disableProtocol != null && disableProtocol){
            // If you want disable protocol pop, don't call showFirstProtocol api
            return;
        }
        // User Protocol : Show First Protocol PoP
        UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), new ProtocolResult() {
            @Override
            public void Accept() {
                // Event logging is set up only after acceptance. A missing parameter set, or an
                // empty app id or region, leaves s_eventLog null and no click event is sent.
                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                if (sdkParams == null) {
                    Log.e(TAG, "EventLog params not found");
                    return;
                } else {
                    el_AppId = sdkParams.getString("EventLog_AppID_PR");
                    el_RegionTag = sdkParams.getString("EventLog_RegionTag_PR");
                }

                if (el_AppId == null || el_AppId.equalsIgnoreCase("")) {
                    return;
                }

                if (el_RegionTag == null || el_RegionTag.equalsIgnoreCase("")) {
                    return;
                }

                s_eventLog = EventLog.getInstance(U8SDK.getInstance().getContext(), el_AppId, el_RegionTag);

                if (s_eventLog != null) {
                    s_eventLog.event("privacy_agreement_agree_button_click", null);
                }
            }
            @Override
            public void Exit() {
                // The Handler binds to the looper of the thread that runs Exit, so the finish and
                // exit run after the callback returns. finishAffinity closes the activity task
                // first, then System.exit(0) ends the process.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //退出程序
                        U8SDK.getInstance().getContext().finishAffinity();
                        System.exit(0);
                    }
                });
            }
        });
    }

    /**
     * Dispatches one request code with its JSON msg; unknown codes reach default and do nothing.
     * Most branches catch their own parsing errors, so a malformed msg produces only a log line
     * and no onResult reply.
     */
    public void setData(int code, String msg) {
        // the token payload is not written to the log
        Log.e(TAG, "supported type of set data code:" + code + "\n msg:"
                + (code == U8_SET_DATA_TAG_GLOBAL_TOKEN ? "<hidden>" : msg));

        switch(code){
            // Expects msg like {"env":"..."}. A missing env key throws into the outer catch, while
            // an empty env or an empty region stops here before any module is touched.
            case U8_SET_DATA_TAG_GLOBAL_ENV:
                try {
                    JSONObject param = new JSONObject(msg);
                    String env = param.getString("env");

                    SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                    String region = sdkParams.getString("U8_EventLog_RegionTag");

                    if(TextUtils.isEmpty(env) || TextUtils.isEmpty(region)){
                        break;
                    }

                    // Each module receives its environment before its init call.
                    NotificationSDK.getInstance().setEnvironment(env);
                    NotificationSDK.getInstance().init(U8SDK.getInstance().getContext(), region);

                    MarqueeSDK.getInstance().setEnvironment(env);

                    MarqueeSDK.getInstance().init(U8SDK.getInstance().getContext(), region,U8SDK.getInstance().getCurrChannel());

                    try {
                        // One JSON object holds channel, region and the subChannel from
                        // EXT_CONFIGS, which is an empty string when absent. It is shared as the
                        // global config of the web view, bulletin, web portal and customer service
                        // modules, and each module gets its context before initSync.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("channel", U8SDK.getInstance().getCurrChannel());
                        jsonObject.put("region", region);
                        jsonObject.put("subChannel", parseExtConfigs(U8SDK.getInstance().getSDKParams()).optString("subChannel", ""));
                        WebViewSdk.setupGlobalConfig(env,jsonObject,null);
                        WebViewSdk.setContext(U8SDK.getInstance().getContext());
                        WebViewSdk.initSync();
                        BulletinSdk.setupGlobalConfig(env,jsonObject,null);
                        BulletinSdk.setContext(U8SDK.getInstance().getContext());
                        BulletinSdk.initSync();

                        WebPortalSdk.setupGlobalConfig(env,jsonObject,null);
                        WebPortalSdk.setContext(U8SDK.getInstance().getContext());
                        WebPortalSdk.initSync();

                        // Customer Service : only sg
                        if (!TextUtils.isEmpty(region) && region.equals("sg")){
                            CustomerServiceSDK.getInstance().setupGlobalConfig(env, jsonObject, null);
                            CustomerServiceSDK.getInstance().setContext(U8SDK.getInstance().getContext());
                            CustomerServiceSDK.getInstance().initSync();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }
                break;
            // Expects {"language":"..."}. Only the language is required; the region decides
            // whether customer service also gets it, so an empty region just skips that module.
            case U8_SET_DATA_TAG_GLOBAL_LANGUAGE:
                try {
                    JSONObject param = new JSONObject(msg);
                    String language = param.getString("language");

                    SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                    String region = sdkParams.getString("U8_EventLog_RegionTag");

                    if(TextUtils.isEmpty(language)){
                        break;
                    }

                    MarqueeSDK.getInstance().setLanguage(language);

                    UserProtocol.getInstance().setLanguage(U8SDK.getInstance().getContext(), language);

                    WebViewSdk.setLanguage(language);
                    BulletinSdk.getInstance().setLanguage(language);
                    WebPortalSdk.getInstance().setLanguage(language);

                    // Customer Service : only sg
                    if (!TextUtils.isEmpty(region) && region.equals("sg")){
                        CustomerServiceSDK.getInstance().setLanguage(language);
                    }

                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }
                break;
            // Expects {"token":"..."}. An empty or missing token leaves every module unchanged.
            // The user protocol module receives the token paired with the current channel.
            case U8_SET_DATA_TAG_GLOBAL_TOKEN:
                try {
                    JSONObject param = new JSONObject(msg);
                    String token = param.getString("token");

                    if(TextUtils.isEmpty(token)){
                        break;
                    }

                    BulletinSdk.getInstance().setToken(token);
                    WebPortalSdk.getInstance().setToken(token);
                    UserProtocol.getInstance().setU8Info(token, U8SDK.getInstance().getCurrChannel());

                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }
                break;
            // Opens customer service only for region "sg". clientVersion is read with getString,
            // so a msg without it throws, is logged, and the window is not opened. The other
            // fields default to empty strings. serverName is sent as server_id and roleName as
            // nickname.
            case U8_SET_DATA_TAG_OPEN_CUSTOM:
                {
                    SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                    String region = sdkParams.getString("U8_EventLog_RegionTag");

                    if (!TextUtils.isEmpty(region) && region.equals("sg")){
                        try{
                            JSONObject param = new JSONObject(msg);
                            String userId = param.optString("userId", "");
                            String roleId = param.optString("roleId", "");
                            String roleName = param.optString("roleName", "");
                            String roleLevel = param.optString("roleLevel", "");
                            String clientVersion = param.getString("clientVersion");
                            String serverId = param.optString("serverName", "");
                            Map<String, Object> data = new HashMap<>();
                            data.put("uid", userId);
                            data.put("role_id", roleId);
                            data.put("server_id", serverId);
                            data.put("nickname", roleName);
                            data.put("game_level", roleLevel);
                            data.put("game_version", clientVersion);

                            // Registration and opening run together on the main thread, with the
                            // callback registered before the window opens. The session-ended
                            // report is {"code":13,"msg":{"code":0}}.
                            U8SDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomerServiceSDK.getInstance().registerCustomerServiceCallback(new CustomerServiceCallback() {
                                        public void onGFSDKCustomerServiceSessionEnded() {
                                            try {
                                                JSONObject extData = new JSONObject();
                                                extData.put("code", 0);

                                                JSONObject jsonData = new JSONObject();
                                                jsonData.put("code", U8_SDK_CLOSE_CUSTOM);
                                                jsonData.put("msg", extData);
                                                U8SDK.getInstance().onResult(54, jsonData.toString());
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    CustomerServiceSDK.getInstance().openCustomerService(U8SDK.getInstance().getContext(), data);
                                }
                            });

                        }catch (Exception e){
                            Log.e(TAG,CommonUtil.parseExceptionInfo(e));
                        }
                    }
                }
                break;
            // Expects {"type":name,"filter":{"server":id}}; a missing filter or server throws and
            // nothing is subscribed. Each marquee message is posted to the main thread and
            // reported as {"code":11,"msg":{"type":name,"msg":content}}.
            case U8_SET_DATA_TAG_REGISTER:
                try {
                    JSONObject param = new JSONObject(msg);
                    String name = param.getString("type");
                    JSONObject filter = param.getJSONObject("filter");
                    String server = filter.getString("server");
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("server",server);
                    MarqueeSDK.getInstance().subscribeMarqueeNotice(name, "",hashMap,new MarqueeeMessageCallback() {
                        @Override
                        public void onMessage(String name, String content) {
                            U8SDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject extData = new JSONObject();
                                    try {
                                        extData.put("type",name);
                                        extData.put("msg",content);
                                        JSONObject jsonData = new JSONObject();
                                        jsonData.put("code",U8_SDK_MARQUEE_DATA);
                                        jsonData.put("msg", extData);
                                        U8SDK.getInstance().onResult(54,jsonData.toString());

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }
                break;
            // Removes the subscription named by the msg's type field. A msg without type throws
            // and is only logged.
            case U8_SET_DATA_TAG_UNREGISTER:
                try {
                    JSONObject param = new JSONObject(msg);
                    String type = param.getString("type");
                    MarqueeSDK.getInstance().unsubscribeMarqueeNotice(type);

                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;

            // Shows the protocol named by type on the main thread. Each status value the listener
            // reports is posted back to the main thread and sent as
            // {"code":12,"msg":{"code":status}}.
            case U8_SET_DATA_TAG_OPEN_GAME_PROTOCOL:
                try {
                    JSONObject param = new JSONObject(msg);
                    String type = param.getString("type");

                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            UserProtocol.getInstance().showGameProtocol(U8SDK.getInstance().getContext(), type, new ProtocolListener() {
                                @Override
                                public void status(int i) {
                                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject extData = new JSONObject();
                                            try {
                                                extData.put("code",i);
                                                JSONObject jsonData = new JSONObject();
                                                jsonData.put("code",U8_SDK_CLOSE_WEB);
                                                jsonData.put("msg", extData);
                                                U8SDK.getInstance().onResult(54,jsonData.toString());
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            // An empty server is ignored; otherwise the same value goes to both the bulletin and
            // web portal modules.
            case U8_SET_DATA_TAG_SET_SERVER:
                try {
                    JSONObject param = new JSONObject(msg);
                    String server = param.getString("server");
                    if(!TextUtils.isEmpty(server)){
                        Log.d("HGSDKTest", "Set server"+ server);
                        BulletinSdk.getInstance().setServer(server);
                        WebPortalSdk.getInstance().setServer(server);
                    }
                }catch (Exception e){
                    Log.e(TAG,"forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }
                break;

            // Customer Service : only sg
            case U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE:
                // first check region, only sg allow to query.
                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                // sdkParams and region are declared at switch scope here, so a case added after
                // this one cannot declare variables with these names without wrapping them in
                // braces.
                String region = sdkParams.getString("U8_EventLog_RegionTag");
                if (!TextUtils.isEmpty(region) && region.equals("sg")) {
                    // userId prefers roleId and falls back to the msg's userId. If both are empty,
                    // or msg fails to parse, the query still runs with an empty string.
                    String userId = "";
                    try {
                        JSONObject param = new JSONObject(msg);
                        String roleId = param.optString("roleId", "");
                        if (!TextUtils.isEmpty(roleId)){
                            userId = roleId;
                        }
                        if (TextUtils.isEmpty(userId)){
                            String reportUserId = param.optString("userId", "");
                            if (!TextUtils.isEmpty(reportUserId)){
                                userId = reportUserId;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        // Three replies share result code 1003. The callback reports the count;
                        // for example, 3 becomes {"code":1003,"msg":{"code":0,"msg":{"count":3}}}.
                        // A non-zero return value reports {"code":1,"msg":{"errorCode":0}}, and an
                        // exception from the request reports errorCode -1.
                        int res = CustomerServiceSDK.getInstance().requestCustomerServiceUnreadMessageCount(userId, new UnreadMessageCallback() {
                            public void onResult(int count) {
                                try {
                                    JSONObject info = new JSONObject();
                                    info.put("count", count);
                                    JSONObject extData = new JSONObject();
                                    extData.put("code", 0);
                                    extData.put("msg", info);
                                    JSONObject jsonData = new JSONObject();
                                    jsonData.put("code", U8_SDK_DATA_QUERY_SERVICES_UNREAD_MESSAGE);
                                    jsonData.put("msg", extData);
                                    U8SDK.getInstance().onResult(54, jsonData.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        });

                        if (res != 0){
                            try {
                                JSONObject info = new JSONObject();
                                info.put("errorCode", 0);
                                JSONObject extData = new JSONObject();
                                extData.put("code", 1);
                                extData.put("msg", info);
                                JSONObject jsonData = new JSONObject();
                                jsonData.put("code", U8_SDK_DATA_QUERY_SERVICES_UNREAD_MESSAGE);
                                jsonData.put("msg", extData);
                                U8SDK.getInstance().onResult(54, jsonData.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }

                    }catch (Exception e2){
                        e2.printStackTrace();
                        try {
                            JSONObject info = new JSONObject();
                            info.put("errorCode", -1);
                            JSONObject extData = new JSONObject();
                            extData.put("code", 1);
                            extData.put("msg", info);
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("code", U8_SDK_DATA_QUERY_SERVICES_UNREAD_MESSAGE);
                            jsonData.put("msg", extData);
                            U8SDK.getInstance().onResult(54, jsonData.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 解析配置参数
     */
    private JSONObject parseExtConfigs(SDKParams sdkParams){
        // Never returns null. A null parameter set, or an EXT_CONFIGS value that parses to null,
        // yields an empty object, so callers can call optString directly.
        JSONObject extConfigs = null;
        if (null != sdkParams){
            extConfigs = CommonUtil.parseFlatDataToJson(sdkParams.getString("EXT_CONFIGS"));
        }
        extConfigs = extConfigs != null ? extConfigs : new JSONObject();
        return extConfigs;
    }

    /**
     * Only code 10 is answered, with "TRUE"; every other code logs an error and returns
     * "NOT_IMPL". msg is not read.
     */
    public String getData(int code, String msg) {
        String value = "NOT_IMPL";
        switch (code){
            case 10:
                value = "TRUE";
                break;
            default:
                Log.e(TAG,"unsupported type of getData");
        }
        return value;
    }
}
