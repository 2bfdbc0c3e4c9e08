/*
 * Builds an activity record from JSON: type and creation time are kept as strings, and the actor,
 * topic and reply are each built by their own model's fromJson, only when that nested object is
 * present.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class ActivityItem implements Identifiable {
	public String type;
	public String createTime;
	public User actor;
	public Topic topic;
	public Reply reply;

	public static ActivityItem fromJson(JSONObject json) {
		ActivityItem activityItem = new ActivityItem();
		activityItem.parse(json);
		return activityItem;
	}

	@Override
	public String getId() {
		return null;
	}

	/**
	 * json must be non-null; when a nested object is absent, its field (actor, topic or reply)
	 * keeps its prior value, which is null for a new item.
	 */
	void parse(JSONObject json) {
		this.type = json.optString("type");
		createTime = json.optString("create_time");
		JSONObject jsonObject;
		jsonObject = json.optJSONObject("actor");
		if (jsonObject != null) {
			actor = User.fromJson(jsonObject);
		}
		jsonObject = json.optJSONObject("topic");
		if (jsonObject != null) {
			topic = Topic.fromJson(jsonObject);
		}
		jsonObject = json.optJSONObject("reply");
		if (jsonObject != null) {
			reply = Reply.fromJson(jsonObject);
		}

	}
}
