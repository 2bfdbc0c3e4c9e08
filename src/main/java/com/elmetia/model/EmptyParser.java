/*
 * Satisfies BaseModel for replies that carry nothing to read; parse ignores its input.
 */
package com.elmetia.model;

import org.json.JSONObject;

public class EmptyParser implements BaseModel {

	@Override
	public void parse(JSONObject json, String keyPath) {
		// nothing to parse
	}

}
