/*
 * Small working replacement for the JPush Android client's JCommonService (not served): the
 * Service base the app's push service extends. Nothing binds to it.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
