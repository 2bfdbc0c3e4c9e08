/*
 * Reads a friend-style request's id, creation time and requesting user from JSON.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestItem implements Identifiable {
	public String requestId;
	public String createAt;
	public User user;

	public static RequestItem fromJson(JSONObject json) {
		RequestItem requestItem = new RequestItem();
		requestItem.parse(json);
		return requestItem;
	}

	@Override
	public String getId() {
		return requestId;
	}

	void parse(JSONObject json) {
		this.requestId = json.optString("request_id");
		this.createAt = json.optString("create_at");
		// user is required here: when it is absent, getJSONObject throws, the trace is printed and
		// user stays null, while the id and time remain set.
		try {
			this.user = User.fromJson(json.getJSONObject("user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
