/*
 * Reads a page of users for one game. total, game_id and time are kept as fields, and each entry
 * of the "users" array becomes a User. getTimestamp hands back the parsed time and getTotalCount
 * the server total, while getCount counts only the users in this page.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.User;

public class GameUserListResponse implements Response {
    private static JSONObject lastJson;
    private int total;
    private int gameId;
    private long time;
    private ArrayList<User> users;

    public GameUserListResponse() {

    }

    @Override
    public int getCount() {
        return getUsers() == null ? 0 : getUsers().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        total = json.optInt("total");
        gameId = json.optInt("game_id");
        // optLong yields 0 when time is missing, and getTimestamp then reports that 0.
        time = json.optLong("time");

        JSONArray arr = json.optJSONArray("users");
        int n = arr == null ? 0 : arr.length();

        // A fresh list is made on each parse, so reusing an instance drops earlier users.
        users = new ArrayList<User>();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            User u = User.fromJson(item);
            users.add(u);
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

    public int getTotal() {
        return total;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public long getTime() {
        return time;
    }
}
