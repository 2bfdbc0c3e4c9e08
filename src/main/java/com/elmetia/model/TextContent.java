/*
 * Holds one text field, content, read from JSON; keyPath is ignored, and a null object leaves
 * content unchanged.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class TextContent implements Identifiable,BaseModel {
	private String content;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void parse(JSONObject jsonObject, String keyPath) {

		if (jsonObject != null) {
			content = jsonObject.optString("content");
		}
	}

	public String getContent() {
		return content;
	}
}
