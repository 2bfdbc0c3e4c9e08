/*
 * Reads a reply to a topic from JSON: ids, text, creator, timestamp, vote counts, image URLs and
 * the enclosing topic. Each nested part is built by its own model's fromJson.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reply implements Identifiable,BaseModel {
	public String replyId;
	public long topicId;
	public String content;
	public ArrayList<String> images;
	public User creator;
	public long createTime;
	public int likeCount;
	public int dislikeCount;
	public Topic topic;
	
	public static final Reply fromJson(JSONObject json) {
		Reply reply = new Reply();
		reply.parse(json, null);
		return reply;
	}

	@Override
	public String getId() {
		return replyId;
	}

	@Override
	public void parse(JSONObject json, String keyPath) {
		// A null object leaves every field as it was, so images stays null on a new reply.
		if (json != null) {
			replyId = json.optString("reply_id");
			topicId = json.optLong("topic_id");
			content = json.optString("content");
			
			JSONObject userJson = json.optJSONObject("creator");
			if (userJson != null) {
				creator = User.fromJson(userJson);
			}
			
			// create_time arrives in seconds and is kept in milliseconds: 1500 gives 1500000.
			createTime = json.optLong("create_time") * 1000l;
			likeCount = json.optInt("like_count");
			dislikeCount = json.optInt("dislike_count");

			JSONArray imagesJson = json.optJSONArray("images");
			// Without an images array, images becomes an empty list.
			int len = imagesJson == null ? 0 : imagesJson.length();
			images = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				// Each image element must be an object, since optJSONObject returns null for
				// anything else.
				String url = imagesJson.optJSONObject(i).optString("url");
				images.add(url);
			}
			JSONObject jsonObject = json.optJSONObject("topic");
			if (jsonObject != null) {
				topic = Topic.fromJson(jsonObject);
			}
		}
	}
}
