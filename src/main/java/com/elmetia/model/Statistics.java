/*
 * Keeps reply and like counters and a time read from JSON. Getters exist for the time, the topic
 * reply and like counts and the reply like count.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class Statistics implements Identifiable,BaseModel {
	private int topicReplyCount;
	private int topicLikeCount;

	private int imageReplyCount;
	private int imageLikeCount;
	private int replyLikeCount;
	private long time;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void parse(JSONObject jsonObject, String keyPath) {

		// keyPath is not used here; the object is read directly, and a null one leaves every
		// counter as it was.
		if (jsonObject != null) {
			topicReplyCount = jsonObject.optInt("topic_reply_count");
			topicLikeCount = jsonObject.optInt("topic_like_count");
			imageReplyCount = jsonObject.optInt("image_reply_count");
			imageLikeCount = jsonObject.optInt("image_like_count");
			replyLikeCount = jsonObject.optInt("reply_like_count");
			// Kept as the raw number from the reply, with no scaling.
			time = jsonObject.optLong("time");
		}
	}

	public long getTime() {
		return time;
	}

	public int getTopicReplyCount() {
		return topicReplyCount;
	}

	public int getTopicLikeCount() {
		return topicLikeCount;
	}

	public int getReplyLikeCount() {
		return replyLikeCount;
	}

}
