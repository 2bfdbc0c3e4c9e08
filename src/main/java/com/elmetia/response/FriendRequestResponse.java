/*
 * Turns a JSON page of friend requests into RequestItem objects plus paging fields. parse reads
 * the total and both the int and string forms of the previous and next cursors, then rebuilds the
 * request list from the "requests" array. getCount reports that list's size and getTotalCount the
 * server's total. Each parse overwrites the previous one, and the static lastJson holds the most
 * recent input across all instances of this class.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.RequestItem;

public class FriendRequestResponse implements Response {
    private static JSONObject lastJson;
    private int total;
    private int previousCursor;
    private int nextCursor;
    private String previousCursorStr;
    private String nextCursorStr;
    private ArrayList<RequestItem> requests;

    public FriendRequestResponse() {
    }

    @Override
    public int getCount() {
        // Zero before parse runs, since requests is only built there.
        return getRequests() == null ? 0 : getRequests().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        total = json.optInt("total");
        previousCursor = json.optInt("previous_cursor");
        nextCursor = json.optInt("next_cursor");
        previousCursorStr = json.optString("previous_cursor_str");
        nextCursorStr = json.optString("next_cursor_str");

        JSONArray arr = json.optJSONArray("requests");
        int n = arr == null ? 0 : arr.length();

        requests = new ArrayList<RequestItem>();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            RequestItem request = RequestItem.fromJson(item);
            requests.add(request);
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<RequestItem> getRequests() {
        return requests;
    }
}
