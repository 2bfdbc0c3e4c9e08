/*
 * Builds a reward from a JSON object with createFromJSON, the only place its fields are set, and
 * exposes both fields read-only.
 */
package com.elmetia.open;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reward the server grants the game: which kind (the game's own type id) and how much.
 */
public class KTRewardItem {
    private String typeId;
    private String value;

    /**
     * Throws when either field is missing, so an incomplete item is never handed to the game.
     */
    public static KTRewardItem createFromJSON(JSONObject json) throws JSONException {
        KTRewardItem item = new KTRewardItem();
        item.typeId = json.getString("type_id");
        // getString also accepts a number and gives its text, so "value": 5 becomes "5".
        item.value = json.getString("value");
        return item;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getValue() {
        return value;
    }
}
