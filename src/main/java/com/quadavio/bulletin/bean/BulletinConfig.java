/*
 * Turns the JSON text fetched from the config URL into a BulletinConfig. The keys "app_code",
 * "host", "targets" and "reddot.sync_internal" are required, and "notification_code" is optional.
 * Invalid JSON or any missing required key is logged and gives null, so a caller never receives a
 * partly filled object.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 拉-cfgUrl后得到的远程配置对象
 */
public class BulletinConfig {

    // 拉信息时需要传入的appCode
    public String appCode;

    // 公告总类型列表
    public List<BulletinTarget> bulletinList;

    // 是否监听内部红点
    public boolean redDotType;

    // 拉取数据的http host
    public String requestHost;

    // 推送通道参数
    public String notificationCode;

    public static BulletinConfig parse(String cfgData) {
        try {
            JSONObject cfgDataJson = new JSONObject(cfgData);
            BulletinConfig data = new BulletinConfig();
            // 1、appCode
            data.appCode = cfgDataJson.getString("app_code");
            // 2、requestHost
            data.requestHost = cfgDataJson.getString("host");
            // 3、targets
            JSONObject targets = cfgDataJson.getJSONObject("targets");
            data.bulletinList = new ArrayList<>();
            // Each key of "targets" is a type name that is parsed together with its object by
            // BulletinTarget.parse; targets for which parse returns null are dropped, and the list
            // follows the JSONObject's key order.
            Iterator<String> it = targets.keys();
            while (it.hasNext()) {
                String type = it.next();
                BulletinTarget bulletinTarget = BulletinTarget.parse(type, targets.getJSONObject(type));
                if (bulletinTarget != null) {
                    data.bulletinList.add(bulletinTarget);
                }
            }
            // 4、reddot
            JSONObject reddot = cfgDataJson.getJSONObject("reddot");
            data.redDotType = reddot.getBoolean("sync_internal");
            // 5、notification_code
            data.notificationCode = cfgDataJson.optString("notification_code");
            return data;
        } catch (Exception e) {
            ULog.e("parse BulletinConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
        return null;
    }
}
