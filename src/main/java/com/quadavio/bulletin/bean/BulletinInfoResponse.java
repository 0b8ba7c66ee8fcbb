/*
 * Turns one type's data object from the bulletin server into a type number and an online list,
 * using the item parser shared with the bulletin page.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 公告服务器返回的一个类型的在线公告, 即响应中的data: {"type": .., "list": [{"cid": .., "popup": ..}, ..]}
 */
public class BulletinInfoResponse {

    // 公告类型
    public int type;

    // 在线公告列表
    public List<WebSyncInfoData.OpenBulletinItem> onlineList;

    public static BulletinInfoResponse parse(JSONObject data) {
        try {
            BulletinInfoResponse response = new BulletinInfoResponse();
            // A missing or non-integer type, or a missing list, throws, so the whole response
            // becomes null; bad items inside the list are only dropped.
            response.type = data.getInt("type");
            response.onlineList = WebSyncInfoData.OpenBulletinItem.parseList(data.getJSONArray("list"));
            return response;
        } catch (Exception e) {
            ULog.e("parse BulletinInfoResponse exception: " + ThrowableExt.stackTraceToString(e));
        }
        return null;
    }
}
