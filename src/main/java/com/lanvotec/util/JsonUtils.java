/*
 * Descends through nested JSON objects one dotted key at a time.
 */
package com.lanvotec.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonUtils
{
    /**
     * Walks a dotted path of object keys ("a.b"); an empty path is the object itself, and a missing
     * step gives null.
     */
    public static JSONObject objectForKeyPath(String keyPath, JSONObject json) {
        if (json == null || TextUtils.isEmpty(keyPath)) {
            return json;
        }
        // Split takes a regex, hence the escaped dot; for example "a.b" on {"a":{"b":{}}} gives
        // the inner object, but on {"a":1} it gives null.
        for (String key : keyPath.split("\\.")) {
            json = json.optJSONObject(key);
            if (json == null) {
                break;
            }
        }
        return json;
    }
}
