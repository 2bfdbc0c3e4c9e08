/*
 * Wraps one feed entry and chooses its model by the JSON type field: topic yields a Topic and
 * promotion a Promotion, each parsed from the same object with the same keyPath.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class FeedWrapper implements Identifiable,BaseModel {
	public Identifiable content;

	public static FeedWrapper fromJson(JSONObject json) {
		FeedWrapper feed = new FeedWrapper();
		feed.parse(json, null);
		return feed;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void parse(JSONObject json, String keyPath) {
		// Any other type, or a null object, leaves content null for a new wrapper.
		if (json != null) {
			String type = json.optString("type");
			if ("topic".equals(type)) {
				content = new Topic();
				((Topic) content).parse(json, keyPath);
			} else if ("promotion".equals(type)) {
				content = new Promotion();
				((Promotion) content).parse(json, keyPath);
			}
		}
	}
}
