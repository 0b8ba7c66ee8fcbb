/*
 * Stand-in for the U8 SDK host's SDKParams: the plug-in parameters, read here from the app's
 * asset developer_config.properties.
 */
package com.u8.sdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SDKParams {

    public static final String ASSET = "developer_config.properties";

    private final Properties values;

    public SDKParams(Properties values) {
        this.values = values;
    }

    static SDKParams load(Context context) {
        Properties values = new Properties();
        try (InputStream in = context.getAssets().open(ASSET)) {
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("U8SDK", "no " + ASSET + ": " + e);
        }
        return new SDKParams(values);
    }

    public String getString(String key) {
        return values.getProperty(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.getProperty(key));
    }
}
