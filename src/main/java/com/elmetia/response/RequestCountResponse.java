/*
 * Reads a single request_count value and a timestamp from JSON. No list is parsed, so getCount and
 * getTotalCount stay 0, and the count is read through getRequestCount.
 */
package com.elmetia.response;

import org.json.JSONObject;

public class RequestCountResponse implements Response {
    private static JSONObject lastJson;
    private int requestCount;
    private long time;

    public RequestCountResponse() {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        // A missing request_count reads as 0.
        requestCount = json.optInt("request_count");
        time = json.optLong("time");
    }

    @Override
    public long getTimestamp() {
        return time;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public long getTime() {
        return time;
    }
}
