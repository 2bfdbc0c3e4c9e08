/*
 * Parses a user page: total, int and string cursors, time, and a "users" array turned into User
 * objects. parse accepts a null argument: it still records it as the static lastJson but leaves
 * every field as it was.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.User;

public class UserListResponse implements Response {
    private static JSONObject lastJson;
    private ArrayList<User> users;
    private int total;
    private int previousCursor;
    private int nextCursor;
    private String previousCursorStr;
    private String nextCursorStr;
    private long time;

    public UserListResponse() {

    }

    @Override
    public int getCount() {
        return getUsers() == null ? 0 : getUsers().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        // With null input the fields keep their earlier values; on a fresh instance users stays
        // null, so getCount and getTotalCount both give 0.
        if (json != null) {
            total = json.optInt("total");
            previousCursor = json.optInt("previous_cursor");
            nextCursor = json.optInt("next_cursor");
            previousCursorStr = json.optString("previous_cursor_str");
            nextCursorStr = json.optString("next_cursor_str");
            time = json.optLong("time");

            JSONArray arr = json.optJSONArray("users");
            int n = arr == null ? 0 : arr.length();

            // Replaced each time valid JSON arrives, so earlier pages are not kept.
            users = new ArrayList<User>();
            for (int i = 0; i < n; ++i) {
                JSONObject item = arr.optJSONObject(i);
                User user = User.fromJson(item);
                users.add(user);
            }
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

    public ArrayList<User> getUsers() {
        return users;
    }
}
