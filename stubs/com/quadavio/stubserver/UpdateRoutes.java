/*
 * Part of the stub server (see StubServer): the game update server's routes.
 * POST /update/info with a JSON body {"app_code", "channel", "sub_channel", "client_version",
 * "local_version", "signature", "file_length"} answers the update info published for that
 * app_code (the JSON the update SDK parses: action, state, update_type, version, update_info);
 * 404 when none was published, 400 without an app_code.
 */
package com.quadavio.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateRoutes {

    private static final Map<String, String> updateInfos = new ConcurrentHashMap<>();

    /** Gives the server the update info it answers for appCode (null forgets it). */
    public static void publish(String appCode, String updateInfoJson) {
        if (updateInfoJson == null) {
            updateInfos.remove(appCode);
        } else {
            updateInfos.put(appCode, updateInfoJson);
        }
    }

    static void register(StubServer server) {
        server.route("/update/info", exchange -> {
            String appCode;
            try {
                appCode = new JSONObject(StubServer.readBody(exchange)).optString("app_code");
            } catch (JSONException e) {
                appCode = "";
            }
            if (appCode.isEmpty()) {
                StubServer.reply(exchange, 400, "text/plain", "app_code missing");
                return;
            }
            String info = updateInfos.get(appCode);
            if (info == null) {
                StubServer.reply(exchange, 404, "text/plain", "no update info for " + appCode);
            } else {
                StubServer.reply(exchange, 200, "application/json", info);
            }
        });
    }
}
