/*
 * Reads a promotion's icon, title, description, download URL and screenshot URLs from JSON.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion implements Identifiable,BaseModel {
	public String iconUrl;
	public String title;
	public String description;
	public String downloadUrl;
	public ArrayList<String> screenshots;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void parse(JSONObject json, String keyPath) {
		if (json == null) {
			return;
		}
		iconUrl = json.optString("icon_url");
		title = json.optString("title");
		description = json.optString("description");
		downloadUrl = json.optString("download_url");
		JSONArray screenshotsJson = json.optJSONArray("screenshots");
		// A missing screenshots array gives len 0, so screenshots becomes an empty list rather
		// than null.
		int len = screenshotsJson == null ? 0 : screenshotsJson.length();
		screenshots = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			// Each element must be an object holding url, since optJSONObject returns null for
			// anything else.
			String url = screenshotsJson.optJSONObject(i).optString("url");
			screenshots.add(url);
		}
	}
}
