/*
 * Parses a feed page into TopicSummary objects plus its total and time. The class is both a
 * BaseModel and a Response, and it keeps no static copy of the last JSON. getTimestamp returns the
 * parsed time through getTime.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.BaseModel;
import com.elmetia.model.TopicSummary;

public class TopicFeedResponse implements BaseModel, Response {
    private int total;
    private long time;
    private ArrayList<TopicSummary> topics;

    @Override
    public int getCount() {
        return getTopics() == null ? 0 : getTopics().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        total = json.optInt("total");
        time = json.optLong("time");

        JSONArray arr = json.optJSONArray("topics");
        int n = arr == null ? 0 : arr.length();

        // A new list is made on each parse; a missing "topics" array leaves it empty, so getCount
        // is 0.
        topics = new ArrayList();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            TopicSummary ts = TopicSummary.fromJson(item);
            topics.add(ts);
        }
    }

    @Override
    public long getTimestamp() {
        return getTime();
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    public ArrayList<TopicSummary> getTopics() {
        return topics;
    }

    public long getTime() {
        return time;
    }
}
