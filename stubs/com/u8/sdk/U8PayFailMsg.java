/*
 * Stand-in for the U8 SDK host's pay failure message.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class U8PayFailMsg {
    public int status;
    public String msg;

    public U8PayFailMsg(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("status", status).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
