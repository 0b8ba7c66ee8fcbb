/*
 * Parses the list the bulletin page sends through syncInfo into OpenBulletinItems; the same item
 * parser also reads the server's per-type lists. Parsing is lenient for each item: an entry that
 * is not an object or has no cid is dropped. A malformed outer string makes parse log the
 * exception and return null.
 */
package com.quadavio.bulletin.bean;

import android.text.TextUtils;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 公告页syncInfo同步的在线公告: {"list": [{"cid": .., "popup": ..}, ..]}
 */
public class WebSyncInfoData {

    // 在线公告列表
    public List<OpenBulletinItem> onlineList;

    public static WebSyncInfoData parse(String data) {
        try {
            WebSyncInfoData syncInfoData = new WebSyncInfoData();
            // A missing list key throws here, so the result is null rather than an empty list.
            syncInfoData.onlineList = OpenBulletinItem.parseList(new JSONObject(data).getJSONArray("list"));
            return syncInfoData;
        } catch (Exception e) {
            ULog.e("parse WebSyncInfoData exception: " + ThrowableExt.stackTraceToString(e));
        }
        return null;
    }

    /**
     * 一条在线公告(公告页和公告服务器下发的格式相同): {"cid": 公告id, "popup": 是否需要弹窗}
     */
    public static class OpenBulletinItem {

        // 公告id
        public String cid;

        // 服务器是否标记为弹窗公告, 缺省为否
        public boolean popup;

        /**
         * Returns null when the data is not a JSON object with a non-empty cid.
         */
        public static OpenBulletinItem parse(String data) {
            try {
                return parse(new JSONObject(data));
            } catch (Exception e) {
                ULog.e("parse OpenBulletinItem exception: " + ThrowableExt.stackTraceToString(e));
            }
            return null;
        }

        private static OpenBulletinItem parse(JSONObject obj) {
            // The null check covers array entries that are not objects, which optJSONObject
            // returns as null; a missing cid reads as empty and is rejected.
            if (obj == null || TextUtils.isEmpty(obj.optString("cid"))) {
                return null;
            }
            OpenBulletinItem item = new OpenBulletinItem();
            item.cid = obj.optString("cid");
            // A missing popup reads as false.
            item.popup = obj.optBoolean("popup");
            return item;
        }

        /**
         * Items that are not objects with a cid are left out.
         */
        public static List<OpenBulletinItem> parseList(JSONArray array) {
            List<OpenBulletinItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Example: [{"cid":"a"}, 5, {"popup":true}] yields one item, a, with popup false.
                OpenBulletinItem item = parse(array.optJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
    }
}
