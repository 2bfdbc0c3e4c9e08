/*
 * Parses the replies under one topic: topic_id, total and time become fields, and each entry of
 * "replies" becomes a Reply through Reply.fromJson. getTimestamp reports the parsed time and
 * getTotalCount the server total. getCount gives the number of replies in this page, or 0 before
 * any parse.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.Reply;

public class ReplyListResponse implements Response {
    private static JSONObject lastJson;
    private String topicId;
    private ArrayList<Reply> replies;
    private int total;
    private long time;

    public ReplyListResponse() {

    }

    @Override
    public int getCount() {
        return getReplies() == null ? 0 : getReplies().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        topicId = json.optString("topic_id");
        total = json.optInt("total");
        // optLong gives 0 if time is absent.
        time = json.optLong("time");

        JSONArray arr = json.optJSONArray("replies");
        int n = arr == null ? 0 : arr.length();

        replies = new ArrayList<Reply>();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            Reply reply = Reply.fromJson(item);
            replies.add(reply);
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

    public ArrayList<Reply> getReplies() {
        return replies;
    }
}
