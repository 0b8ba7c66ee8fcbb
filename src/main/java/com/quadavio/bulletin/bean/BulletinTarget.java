package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 配置中的一个公告类型(targets下的一项)
 */
public class BulletinTarget {

    // 公告类型, 请求公告信息时使用
    public int type;

    // 公告类型名, 即targets中的key, 游戏侧使用
    public String typeName;

    // 公告页入口
    public String entry;

    // 拉起公告页时需要带上的动态参数
    public List<String> paramList;

    // 是否需要预加载
    public boolean needPreload;

    /**
     * Returns null instead of a partly filled target when type, entry, params or need_preload is
     * missing or has the wrong type; the exception is only logged.
     */
    public static BulletinTarget parse(String typeName, JSONObject obj) {
        try {
            BulletinTarget target = new BulletinTarget();
            target.typeName = typeName;
            target.type = obj.getInt("type");
            target.entry = obj.getString("entry");
            target.paramList = new ArrayList<>();
            JSONArray paramArray = obj.getJSONArray("params");
            for (int i = 0; i < paramArray.length(); i++) {
                target.paramList.add(paramArray.getString(i));
            }
            target.needPreload = obj.getBoolean("need_preload");
            return target;
        } catch (Exception e) {
            ULog.e("parse BulletinTarget exception: " + ThrowableExt.stackTraceToString(e));
        }
        return null;
    }
}
