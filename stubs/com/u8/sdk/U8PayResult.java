/*
 * Stand-in for the U8 SDK host's pay success message.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class U8PayResult {
    public int status;
    public String outTradeNo;

    public String toJson() {
        try {
            return new JSONObject().put("status", status).put("outTradeNo", outTradeNo).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
