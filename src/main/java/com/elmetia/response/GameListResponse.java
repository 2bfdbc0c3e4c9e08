/*
 * Parses a "games" JSON array into GameInfo objects; this response carries no total or timestamp,
 * so getTotalCount and getTimestamp return 0 and only getCount reflects the data.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.GameInfo;

public class GameListResponse implements Response {
    private static JSONObject lastJson;
    public ArrayList<GameInfo> games;

    @Override
    public int getCount() {
        return getGames() == null ? 0 : getGames().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        JSONArray arr = json.optJSONArray("games");
        // A missing or non-array "games" value yields an empty list rather than null, so getCount
        // is 0.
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
        return 0;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    public ArrayList<GameInfo> getGames() {
        return games;
    }
}
