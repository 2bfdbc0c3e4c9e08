/*
 * Reads a topic and its latest reply from one JSON object: the topic fields sit at the top level
 * and the reply sits under last_reply.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class TopicSummary implements Identifiable {
	public Topic topic;
	public Reply lastReply;

	public static TopicSummary fromJson(JSONObject json) {
		TopicSummary topicSummary = new TopicSummary();
		topicSummary.parse(json);
		return topicSummary;
	}

	@Override
	public String getId() {
		return null;
	}

	void parse(JSONObject json) {
		if (json != null) {
			topic = new Topic();
			topic.parse(json, null);
			
			JSONObject replyJson = json.optJSONObject("last_reply");
			// lastReply stays null when last_reply is absent; a null object leaves both fields
			// null.
			if (replyJson != null) {
				lastReply = new Reply();
				lastReply.parse(replyJson, null);
			}
		}
	}
}
