/*
 * Reads a discussion topic from JSON: platform, id, creator, text, counters, flags, creation and
 * modification times in seconds with millisecond copies, a URL and an image list. Reply,
 * ActivityItem and TopicSummary build their nested topics through this parse.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic implements Identifiable,BaseModel {
	public String platform;
	public long topicId;
	public User creator;
	public String content;
	public int replyCount;
	public int likeCount;
	public long createTime;
	public long createTimeMillis;
	public long modifyTime;
	public long modifyTimeMillis;
	public boolean topped;
	public boolean locked;
	public String url;
	public ArrayList<String> images;

	public static Topic fromJson(JSONObject json) {
		Topic topic = new Topic();
		topic.parse(json, null);
		return topic;
	}

	@Override
	public String getId() {
		// The numeric id is turned into text, so a topic without topic_id reports "0".
		return String.valueOf(topicId);
	}

	@Override
	public void parse(JSONObject json, String keyPath) {
		if (json != null) {
			this.platform = json.optString("platform");
			this.topicId = json.optLong("topic_id");
			JSONObject userJson = json.optJSONObject("creator");
			if (userJson != null) {
				creator = User.fromJson(userJson);
			}
			this.content = json.optString("content");
			this.likeCount = json.optInt("like_count");
			createTime = json.optLong("create_time");
			// Seconds are scaled to milliseconds: a create_time of 1700 gives 1700000.
			createTimeMillis = createTime * 1000l;
			modifyTime = json.optLong("modify_time");
			modifyTimeMillis = modifyTime * 1000l;
			// Any positive value sets the flag; a missing or zero value clears it.
			this.topped = json.optInt("topped") > 0;
			this.locked = json.optInt("locked") > 0;
			this.url = json.optString("url");
			JSONArray imagesJson = json.optJSONArray("images");
			// An images array takes precedence. Without one, url becomes the only image. Because
			// optString returns an empty string rather than null for a missing key, this fallback
			// runs whenever images is absent and may give a one-item list holding an empty string.
			if (imagesJson != null) {
				this.images = new ArrayList<String>();
				for (int j = 0; j < imagesJson.length(); j++) {
					String image = imagesJson.optJSONObject(j).optString("url");
					images.add(image);
				}
			}else if(url != null){
				images = new ArrayList<String>();
				images.add(url);
			}
			this.replyCount = json.optInt("reply_count");
		}
	}
}
