/*
 * Loads the bulletin configuration from a JSON asset into one static field and answers lookups
 * against its target list. parseFromAsserts must run first: the lookup methods walk
 * config.bulletinList, and getRequestBulletinInfoUrl returns an empty string until the field is
 * set. generateTargetUrl turns a type name into a page address, taking its query values from
 * BulletinSdk's static fields.
 */
package com.quadavio.bulletin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConstants.BulletinParamsKey;
import com.quadavio.bulletin.bean.BulletinConfig;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.HttpUrl;

public class BulletinConfigManager {
    private static final String CONFIG_FILE_NAME = "bulletinconfig.json";
    private static final String BULLETIN_INFO_PATH = "/bulletin/v2/info";
    /**
     * Assigned only by parseFromAsserts and read by every other method here.
     */
    private static BulletinConfig config;

    public static String generateTargetUrl(String typeName){
        for (BulletinTarget target : config.bulletinList) {
            if (target.typeName.equals(typeName)) {
                HttpUrl url = HttpUrl.parse(target.entry);
                // An entry that fails to parse does not end the search, so a later target with the
                // same type name can still match.
                if(url != null){
                    HttpUrl.Builder builder = url.newBuilder();
                    for (String key : target.paramList) {
                        if (BulletinParamsKey.CHANNEL.equals(key)) {
                            builder.addQueryParameter("channel", String.valueOf(BulletinSdk.channel));
                        }
                        if(BulletinParamsKey.SUB_CHANNEL.equals(key)){
                            builder.addQueryParameter("subChannel", String.valueOf(BulletinSdk.subChannel));
                        }
                        if(BulletinParamsKey.PLATFORM.equals(key)){
                            builder.addQueryParameter("platform", "Android");
                        }
                        // The language and server keys add nothing while their values are empty,
                        // and the query name used for language is "lang".
                        if(BulletinParamsKey.LANGUAGE.equals(key) && !TextUtils.isEmpty(BulletinSdk.language)){
                            builder.addQueryParameter("lang", BulletinSdk.language);
                        }
                        if(BulletinParamsKey.SERVER.equals(key) && !TextUtils.isEmpty(BulletinSdk.server)){
                            builder.addQueryParameter("server", BulletinSdk.server);
                        }
                    }
                    // The token key in paramList has no branch in the loop above; the token is
                    // added here whenever it is set.
                    if (!TextUtils.isEmpty(BulletinSdk.token)) {
                        builder.addQueryParameter("token", BulletinSdk.token);
                    }

                    return builder.toString();
                }
            }
        }
        return null;
    }

    public static BulletinConfig getBulletinConfig(){
        return config;
    }

    public static String getRequestBulletinInfoUrl(){
        if(config != null){
            return config.requestHost + BULLETIN_INFO_PATH;
        }
        return "";
    }

    /**
     * Lines are joined without separators, which keeps JSON intact. A failed read is logged and
     * leaves the earlier config in place; a failed parse leaves it null.
     */
    public static boolean parseFromAsserts(Context context){
        BufferedReader reader = null;
        StringBuilder sbResult = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open(CONFIG_FILE_NAME)));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                sbResult.append(tempString);
            }
            config = BulletinConfig.parse(sbResult.toString());
        } catch (Exception e){
            ULog.e("parseFromAsserts exception: " + ThrowableExt.stackTraceToString(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // True whenever some config is loaded, including one kept from an earlier call when this
        // read fails.
        return config != null;
    }

    /**
     * Returns the type of the first target with this name, or -1, which callers treat as invalid
     * by testing type >= 0.
     */
    public static int transTypeName2Type(String typeName) {
        for (BulletinTarget target : config.bulletinList) {
            if (target.typeName.equals(typeName)) {
                return target.type;
            }
        }
        return -1;
    }

    /**
     * Reverse lookup that returns the first target with this type; an unknown type gives an empty
     * string, not null.
     */
    public static String transType2TypeName(int type) {
        for (BulletinTarget target : config.bulletinList) {
            if (target.type == type) {
                return target.typeName;
            }
        }
        return "";
    }
}
