/*
 * Reads a game id and a reward flag from the JSON found at keyPath.
 */
package com.elmetia.model;

import com.lanvotec.util.JsonUtils;
import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class RewardInfo implements Identifiable, BaseModel {
	public int gameId;

	public boolean hasReward;
	
	@Override
	public String getId() {
		return null;
	}

	@Override
	public void parse(JSONObject jsonObject, String keyPath) {
		jsonObject = JsonUtils.objectForKeyPath(keyPath, jsonObject);
		
		if (jsonObject != null) {
			gameId = jsonObject.optInt("game_id");
			// Any has_reward above 0 means true; a missing or zero value gives false.
			hasReward = jsonObject.optInt("has_reward") > 0;
		}
	}

}
