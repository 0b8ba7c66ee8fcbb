package com.u8.sdk;

import org.json.JSONObject;

/**
 * The PayParams addition the game passes with each order: a JSON object such as
 * {"asUrl":"https://pay.example.com/api/","isMinor":false,"isPolling":true}. Every key may be
 * left out; a missing or unreadable addition gives no URL, not minor and no polling.
 */
public class HGPayAddition {

    private String asUrl;
    private boolean isMinor;
    private boolean isPolling;

    public HGPayAddition(String addition) {
        if (addition == null || addition.trim().length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(addition);
            asUrl = json.optString("asUrl", null);
            isMinor = json.optBoolean("isMinor", false);
            isPolling = json.optBoolean("isPolling", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pay server URL for this order; null or empty keeps the URL given at init.
     */
    public String getAsUrl() {
        return asUrl;
    }

    public boolean getIsMinor() {
        return isMinor;
    }

    public boolean getIsPolling() {
        return isPolling;
    }
}
