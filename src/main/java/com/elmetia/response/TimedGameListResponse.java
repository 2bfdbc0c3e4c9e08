/*
 * Parses a games page like the plain games list, but also keeps a total and a time. parse reads
 * time as a string and converts it to a long, then builds GameInfo objects from the "games" array.
 */
package com.elmetia.response;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.GameInfo;

public class TimedGameListResponse implements Response {
    private static JSONObject lastJson;
    public ArrayList<GameInfo> games;
    private int total;
    private long time;

    public TimedGameListResponse() {

    }

    @Override
    public int getCount() {
        return getGames() == null ? 0 : getGames().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        total = json.optInt("total");
        // optString also renders a numeric time as text, so both 12345 and "12345" parse. An
        // absent key leaves time unchanged, and non-numeric text makes Long.parseLong throw
        // NumberFormatException out of parse.
        String timeStr = json.optString("time");
        if (!TextUtils.isEmpty(timeStr)) {
            time = Long.parseLong(timeStr);
        }

        JSONArray arr = json.optJSONArray("games");
        int n = arr == null ? 0 : arr.length();

        games = new ArrayList<GameInfo>();
        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            GameInfo game = GameInfo.fromJson(item);
            games.add(game);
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

    public ArrayList<GameInfo> getGames() {
        return games;
    }
}
