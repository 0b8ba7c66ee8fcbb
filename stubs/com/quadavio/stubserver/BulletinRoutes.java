/*
 * Part of the stub server (see StubServer): the bulletin info server's routes.
 * GET /bulletin/v2/info?code=<app code>&type=<type>[&channel, subChannel, platform, lang, server]
 * answers {"code":0,"data":{"type":<type>,"list":[{"cid":…,"popup":…},…]}} with the online
 * bulletins published for that type (an empty list when none were); 400 without a code or a
 * numeric type.
 */
package com.quadavio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BulletinRoutes {

    private static final Map<Integer, String> onlineBulletins = new ConcurrentHashMap<>();

    /** Gives the server the online bulletins of a type, a JSON array of {cid, popup} (null forgets them). */
    public static void publish(int type, String onlineListJson) {
        if (onlineListJson == null) {
            onlineBulletins.remove(type);
        } else {
            onlineBulletins.put(type, onlineListJson);
        }
    }

    static void register(StubServer server) {
        server.route("/bulletin/v2/info", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            int type;
            try {
                type = Integer.parseInt(query.get("type"));
            } catch (NumberFormatException e) {
                type = -1;
            }
            if (!"GET".equals(exchange.getRequestMethod()) || query.get("code") == null || type < 0) {
                StubServer.reply(exchange, 400, "text/plain", "code and type expected");
                return;
            }
            try {
                JSONObject data = new JSONObject();
                data.put("type", type);
                data.put("list", new JSONArray(onlineBulletins.getOrDefault(type, "[]")));
                JSONObject body = new JSONObject();
                body.put("code", 0);
                body.put("data", data);
                StubServer.reply(exchange, 200, "application/json", body.toString());
            } catch (JSONException e) {
                StubServer.reply(exchange, 500, "text/plain", "bad published list: " + e.getMessage());
            }
        });
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
