package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.ActivityItem;

/**
 * Holds one page of activity items with cursor data; getTotalCount counts the rows up to this page
 * and adds one when the page looks full.
 */
public class ActionListResponse implements Response {
    private ArrayList<ActivityItem> actions;
    private int previousCursor;
    private int nextCursor;
    private int requireCount;

    private String requestId;
    private String targetUserId;
    private String gameId;
    private long time;


    private static JSONObject lastJson;

    public ActionListResponse() {

    }

    @Override
    public int getCount() {
        return actions == null ? 0 : actions.size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        // The JSON is stored in a static field, so every parse by any instance replaces it.
        lastJson = json;
        previousCursor = json.optInt("previous_cursor");
        nextCursor = json.optInt("next_cursor");
        requireCount = json.optInt("require_count");
        requestId = json.optString("request_id");
        targetUserId = json.optString("target_user_id");
        gameId = json.optString("game_id");

        JSONArray arr = json.optJSONArray("actions");
        int n = arr == null ? 0 : arr.length();

        actions = new ArrayList<ActivityItem>();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            ActivityItem entry = ActivityItem.fromJson(item);
            actions.add(entry);
        }
    }

    @Override
    public long getTimestamp() {
        return time;
    }

    /**
     * next_cursor is the offset after this page, so the rows up to it. A missing or zero
     * require_count never looks full. Example: next_cursor 40 with require_count 20 gives 0, so it
     * reports 41; next_cursor 35 gives 15, so it reports 35.
     */
    @Override
    public int getTotalCount() {
        // next_cursor 为 require_count 的整数倍时多计一项
        if (requireCount != 0 && nextCursor % requireCount == 0)  {
            return nextCursor + 1;
        } else {
            return nextCursor;
        }
    }

    public ArrayList<ActivityItem> getActions() {
        return actions;
    }
}
