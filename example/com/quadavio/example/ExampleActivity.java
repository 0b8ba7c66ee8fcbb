package com.quadavio.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.hg.sdk.DynamicPermissionImpl;
import com.hg.sdk.HGPushImpl;
import com.quadavio.gameupdate.core.CacheUpdateInfoManager;
import com.quadavio.gameupdate.core.EventLogManager;
import com.quadavio.gameupdate.model.LatestGameUpdateResult;
import com.u8.sdk.CommonExtension;
import com.u8.sdk.HGPay;
import com.u8.sdk.HGUser;
import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;

/**
 * The game's Unity activity, doing the U8 host's part: it inits U8SDK, creates the plug-ins,
 * forwards its lifecycle to them, and lets the game call them. What the plug-ins send to
 * U8SDK.onResult is logged and kept in {@link #results}; the update check's answer in {@link #updates}.
 */
public class ExampleActivity extends Activity {

    private static final String TAG = "ExampleGame";

    public static final String APP_CODE = "example";

    public final List<String> results = new ArrayList<>();

    public final BlockingQueue<LatestGameUpdateResult> updates = new LinkedBlockingQueue<>();

    public HGUser user;
    public HGPay pay;
    public CommonExtension extension;
    public HGPushImpl push;
    public DynamicPermissionImpl permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        U8SDK.getInstance().setSDKListener(new U8SDK.Listener() {
            @Override
            public void onResult(int code, String msg) {
                Log.i(TAG, "onResult(" + code + ", " + msg + ")");
                results.add(code + " " + msg);
            }
        });
        U8SDK.getInstance().init(this);
        user = new HGUser(this);
        pay = new HGPay();
        extension = new CommonExtension();
        push = new HGPushImpl(this);
        permission = new DynamicPermissionImpl(this);
        U8SDK.getInstance().onCreate();

        // The game update library: the game asks for its update info once it starts.
        EventLogManager.INSTANCE.init(this);
        CacheUpdateInfoManager.INSTANCE.updateUpdateInfo(APP_CODE, result -> {
            Log.i(TAG, "update info: " + result);
            updates.add(result);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        U8SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
