/*
 * Holds a game's id, name, description, icon URL and download URL, read as strings from JSON by
 * fromJson and exposed through getters; getId returns the parsed id.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class GameInfo implements Identifiable {
	private String id;
	private String name;
	private String description;
	private String iconUrl;
	private String downloadUrl;

	public static final GameInfo fromJson(JSONObject obj) {
		GameInfo info = new GameInfo();
		info.parse(obj);
		return info;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * json must be non-null; a missing key becomes an empty string through optString.
	 */
	void parse(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		iconUrl = json.optString("icon_url");
		downloadUrl = json.optString("download_url");
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}
}
