/*
 * Reads the "email" value from JSON, stored as an empty string rather than null when the key is
 * missing. The list counts and the timestamp are always 0.
 */
package com.elmetia.response;

import org.json.JSONObject;

public class UserResponse implements Response {
    private static JSONObject lastJson;
    private String email;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        email = json.optString("email");
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }
}
