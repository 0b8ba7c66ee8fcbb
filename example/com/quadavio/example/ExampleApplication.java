package com.quadavio.example;

import android.app.Application;

import com.hg.sdk.DynamicPermissionProxyApplication;
import com.hg.sdk.HGPushProxyApplication;
import com.quadavio.gameupdate.core.GameUpdateGlobalContext;
import com.u8.sdk.U8SDK;

/**
 * The game's Application, as the U8 host runs it: loads the SDK params and calls the plug-ins'
 * application hooks.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GameUpdateGlobalContext.INSTANCE.setApplication(this);
        U8SDK.getInstance().onAppCreate(this);
        new HGPushProxyApplication().onProxyCreate();
        new DynamicPermissionProxyApplication().onProxyCreate();
    }
}
