package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The plug-in's config, read from the asset userprotocol_config.json: "region", the notice links
 * under "userProtocol" and the game protocol page of each type under "gameProtocol".
 */
public class ConfigLoader {

    private static final String TAG = "UserProtocol";
    private static final String ASSET = "userprotocol_config.json";

    private final JSONObject config;

    private ConfigLoader(JSONObject config) {
        this.config = config;
    }

    /**
     * Returns null when the asset is missing or is not a JSON object.
     */
    public static ConfigLoader load(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new ConfigLoader(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, "config " + ASSET + " not read: " + e);
            return null;
        }
    }

    public boolean has(String key) {
        return config.has(key);
    }

    /**
     * Null when the key is absent or does not hold an object.
     */
    public JSONObject getJSONObject(String key) {
        return config.optJSONObject(key);
    }

    public String optString(String key) {
        return config.optString(key, "");
    }
}
