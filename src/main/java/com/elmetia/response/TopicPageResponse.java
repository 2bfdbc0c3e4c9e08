/*
 * Parses a topics page into FeedWrapper objects with a total and a time, and lets callers replace
 * the total afterwards. getTotalCount and getTotal return the same field, so a setTotal call
 * changes what both report.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.FeedWrapper;

public class TopicPageResponse implements Response {
    private ArrayList<FeedWrapper> topics;
    private int total;
    private long time;

    private static JSONObject lastJson;

    public TopicPageResponse() {

    }

    @Override
    public int getCount() {
        return getTopics() == null ? 0 : getTopics().size();
    }

    /**
     * The new value lasts only until the next parse, which overwrites total from JSON (0 if the
     * key is missing).
     */
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        total = json.optInt("total");
        time = json.optLong("time");

        JSONArray arr = json.optJSONArray("topics");
        int n = arr == null ? 0 : arr.length();

        // Rebuilt on each parse and null before the first one, which getCount treats as 0.
        topics = new ArrayList<FeedWrapper>();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            FeedWrapper topic = FeedWrapper.fromJson(item);
            topics.add(topic);
        }
    }

    @Override
    public long getTimestamp() {
        return time;
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<FeedWrapper> getTopics() {
        return topics;
    }
}
