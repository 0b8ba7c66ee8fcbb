package com.quadavio.webviewcore.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen edges a page must keep clear of (display cutout and visible system bars), in pixels
 * until toDpUnit converts them.
 */
public class SafeArea {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public SafeArea(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void toDpUnit(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        left = Math.round(left / density);
        top = Math.round(top / density);
        right = Math.round(right / density);
        bottom = Math.round(bottom / density);
    }

    /**
     * The JSON object put into the page as window.WVSDK.ENV.safearea.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("left", left);
            json.put("top", top);
            json.put("right", right);
            json.put("bottom", bottom);
        } catch (JSONException e) {
            // Only reached with a null key, which never happens here.
        }
        return json.toString();
    }
}
