/*
 * Turns a response body, decoded as UTF-8, into a JSONObject through one lazily created shared
 * instance; a missing response or body, or text that fails to parse, gives null after logging.
 */
package com.lanvotec.net;

import com.lanvotec.util.KTLog;

import org.json.JSONObject;

public class JsonParser
    implements
        ResponseParser
{
    private static JsonParser instance;

    private JsonParser() {

    }

    public static synchronized JsonParser getInstance() {
        if (instance == null) {
            instance = new JsonParser();
        }
        return instance;
    }

    @Override
    public Object parse(NetRequest request, NetResponse response) {
        JSONObject result = null;
        if (response != null && response.getBody() != null) {
            try {
                String json = new String(response.getBody(), "utf-8");
                if (KTLog.isLogOn()) {
                    KTLog.v("KTNetJSONParser", "[parsejson]" + ":\n" + json);
                }

                // Only a top-level JSON object parses; an array body throws and gives null.
                result = new JSONObject(json);

            } catch (Exception e) {
                KTLog.d("KTNetJSONParser", "", e);
            }
        }
        return result;
    }
}
