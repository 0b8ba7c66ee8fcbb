/*
 * Builds a WebPortalTarget from a JSON object that must carry an entry string, a params array and
 * a need_preload boolean, while the caller passes in the name. Any missing or wrongly typed key
 * stops parsing. The stack trace is then logged and null is returned instead of a partly filled
 * object, so callers must check for null.
 */
package com.quadavio.webportal.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPortalTarget {

    public String name;
    public String entry;
    public List<String> paramList;

    //是否需要预加载
    public boolean needPreload;

    public static WebPortalTarget parse(String name, JSONObject obj) {
        try {
            WebPortalTarget target = new WebPortalTarget();
            target.name = name;
            target.entry = obj.getString("entry");
            target.paramList = new ArrayList<>();
            // params is required; an empty array gives an empty paramList, never a null one.
            JSONArray paramArray = obj.getJSONArray("params");
            for (int i = 0; i < paramArray.length(); i++) {
                target.paramList.add(paramArray.getString(i));
            }
            target.needPreload = obj.getBoolean("need_preload");
            return target;
        } catch (Exception e) {
            ULog.e("parse WebPortalTarget exception: " + ThrowableExt.stackTraceToString(e));
        }
        return null;
    }
}
