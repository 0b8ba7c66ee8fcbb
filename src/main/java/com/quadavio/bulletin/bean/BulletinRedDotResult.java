/*
 * Carries one type's red-dot and popup flags and renders them as the JSON the game reads. The type
 * is named there by its configured name, not its number. The default JSON for uninitialized or
 * invalid types comes from the same helper, so both have the same shape.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import org.json.JSONObject;

/**
 * @Description: 一个公告类型的红点和弹窗状态, 以JSON交给游戏侧: {"type": 类型名, "showRedDot": .., "showPopup": ..}
 */
public class BulletinRedDotResult {

    // 公告类型
    public int type;

    // 是否显示红点
    public boolean showRedDot;

    // 是否弹出公告
    public boolean showPopup;

    public BulletinRedDotResult(int type, boolean showRedDot, boolean showPopup) {
        this.type = type;
        this.showRedDot = showRedDot;
        this.showPopup = showPopup;
    }

    public JSONObject toJson() {
        // BulletinConfigManager maps the type number back to its targets key, so the game sees the
        // name rather than the number.
        return buildJson(BulletinConfigManager.transType2TypeName(type), showRedDot, showPopup);
    }

    // 未初始化或类型无效时的默认结果: 无红点、不弹窗
    public static String obtainDefaultJson(String typeName) {
        return buildJson(typeName, false, false).toString();
    }

    private static JSONObject buildJson(String typeName, boolean showRedDot, boolean showPopup) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", typeName);
            json.put("showRedDot", showRedDot);
            json.put("showPopup", showPopup);
        } catch (Exception e) {
            ULog.e("BulletinRedDotResult toJson exception: " + ThrowableExt.stackTraceToString(e));
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
