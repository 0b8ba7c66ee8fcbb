/*
 * Sets up bulletin push. initPushChannel configures NotificationSDK with the environment,
 * application and region from BulletinSdk. If the config carries a notification code, it then
 * subscribes one channel per configured target type; each push on a channel triggers a bulletin
 * info request for that type. The config must already be loaded, because getBulletinConfig() is
 * dereferenced without a check.
 */
package com.quadavio.bulletin.request;

import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.webviewcore.log.ULog;

import java.util.HashMap;
import java.util.List;

public class BulletinPushManager {

    /**
     * Channel names are this prefix plus the numeric type; for example, type 3 subscribes to
     * "Bulletin_3".
     */
    private static final String PUSH_TYPE_PREFIX = "Bulletin_";

    /**
     * 初始化推送通道
     */
    public static void initPushChannel() {
        // 1、初始化环境
        NotificationSDK.getInstance().setEnvironment(BulletinSdk.env);
        // 2、初始化sdk
        NotificationSDK.getInstance().init(BulletinSdk.application, BulletinSdk.region);
        // 3、初始化类型通道
        String pushCode = BulletinConfigManager.getBulletinConfig().notificationCode;
        if (!TextUtils.isEmpty(pushCode)) {
            List<BulletinTarget> allBulletinList = BulletinConfigManager.getBulletinConfig().bulletinList;
            for (BulletinTarget bulletinTarget : allBulletinList) {
                // Captured per iteration, so each subscription's callback requests its own type.
                int type = bulletinTarget.type;
                String currTypePushChannel = PUSH_TYPE_PREFIX + type;
                ULog.d("create type " + currTypePushChannel + " push channel");
                HashMap<String, Object> header = new HashMap<>();
                header.put("platform", "Android");
                header.put("channel", BulletinSdk.channel);
                // 有推送code参数的，才会去创建通道
                NotificationSDK.getInstance().subscribe(pushCode, currTypePushChannel, header, 0, "", new NotificationMessageCallback() {
                    @Override
                    public void onMessage(String msg) {
                        ULog.d("receive push message, type: " + type);
                        // The message body is not read; a push only triggers a refetch, which
                        // BulletinRequestManager defers while any bulletin is showing.
                        BulletinRequestManager.getInstance().requestBulletinInfo(type);
                    }
                });
            }
        }
    }
}
