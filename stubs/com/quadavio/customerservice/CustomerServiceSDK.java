/*
 * Stand-in for the customer service (support-chat) SDK (com.quadavio.customerservice, not served).
 * Plain: it holds the support agent's unread messages per user id. onAgentMessageArrived plays the
 * agent's part: a message to a user id raises that id's unread count. openCustomerService shows the
 * session's user data and the unread messages of the ids it names (uid, role_id) in a dialog, which
 * reads them (their count goes back to 0); the session ends when the dialog is closed.
 */
package com.quadavio.customerservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadavio.customerservice.helpshift.CustomerServiceCallback;
import com.quadavio.customerservice.helpshift.UnreadMessageCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CustomerServiceSDK {

    private static final String TAG = "CustomerServiceSDK";

    private static CustomerServiceSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String env;
    private String region;
    private Context application;
    private String language;
    private boolean initialised;
    private CustomerServiceCallback callback;
    private final Map<String, List<String>> unreadMessages = new HashMap<>();

    public static synchronized CustomerServiceSDK getInstance() {
        if (instance == null) {
            instance = new CustomerServiceSDK();
        }
        return instance;
    }

    public void setupGlobalConfig(String env, JSONObject global, JSONObject oem) {
        this.env = env;
        this.region = global == null ? null : global.optString("region");
    }

    public void setContext(Context context) {
        application = context.getApplicationContext();
    }

    /** 0 once env, region and context are set, else -1; the last call decides. */
    public int initSync() {
        initialised = !TextUtils.isEmpty(env) && !TextUtils.isEmpty(region) && application != null;
        return initialised ? 0 : -1;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void registerCustomerServiceCallback(CustomerServiceCallback callback) {
        this.callback = callback;
    }

    /** The support agent's part: a message to the user id, unread until that user opens the chat. */
    public synchronized void onAgentMessageArrived(String userId, String message) {
        unreadMessages.computeIfAbsent(userId, id -> new ArrayList<>()).add(message);
    }

    public void openCustomerService(Context context, Map<String, Object> data) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(data).entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        text.append("language: ").append(language);
        synchronized (this) {
            for (Object id : new Object[]{data.get("uid"), data.get("role_id")}) {
                List<String> messages = unreadMessages.remove(String.valueOf(id));
                if (messages != null) {
                    for (String message : messages) {
                        text.append("\nagent: ").append(message);
                    }
                }
            }
        }
        final CustomerServiceCallback sessionCallback = callback;
        new AlertDialog.Builder(context)
                .setTitle("Customer service")
                .setMessage(text.toString())
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "session ended");
                        if (sessionCallback != null) {
                            sessionCallback.onGFSDKCustomerServiceSessionEnded();
                        }
                    }
                })
                .show();
    }

    /**
     * Answers the count held for the user on the main thread and returns 0; returns -1 with no
     * answer before a successful initSync. A user id is required.
     */
    public int requestCustomerServiceUnreadMessageCount(String userId, UnreadMessageCallback callback) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId is empty");
        }
        if (!initialised) {
            return -1;
        }
        final int count;
        synchronized (this) {
            count = unreadMessages.getOrDefault(userId, Collections.<String>emptyList()).size();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(count);
            }
        });
        return 0;
    }
}
