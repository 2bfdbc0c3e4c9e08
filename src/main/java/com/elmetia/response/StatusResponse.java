/*
 * Reads one integer status from JSON, defaulting to 0 when the key is missing. There is no list,
 * so both counts and the timestamp are always 0.
 */
package com.elmetia.response;

import org.json.JSONObject;

public class StatusResponse implements Response {
    private int status;

    private static JSONObject lastJson;

    public StatusResponse() {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        status = json.optInt("status");
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    public int getStatus() {
        return status;
    }
}
