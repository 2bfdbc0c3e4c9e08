/*
 * Holds one box message and fills it from server JSON with parse; getId gives msg_id as its
 * identity. Text fields read with optString become "" when a key is missing, and optInt gives 0.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.util.JsonUtils;
import com.elmetia.core.Identifiable;

import org.json.JSONObject;

public class Message implements Identifiable,BaseModel {
	public String msgId;
	public String type;
	public long createTime;
	public String title;
	public String content;
	public String downloadUrl;
	public String iconUrl;
	public int alertLevel;
	public String status;
	public String buttonTitle;
	@SuppressWarnings("unused")
	private int clicked;
	@Override
	public void parse(JSONObject json, String keyPath) {
		// Narrows json to the object at keyPath. If that gives null, every createTimeText is
		// left unchanged.
		json = JsonUtils.objectForKeyPath(keyPath, json);
		if(json != null){
			msgId = json.optString("msg_id");
			type = json.optString("type");
			String createTimeText = json.optString("create_time");
			// A missing or empty create_time leaves createTime 0. The value is kept as given, with
			// no conversion to milliseconds.
			if(!TextUtils.isEmpty(createTimeText)){
				// A non-numeric create_time makes parseLong throw NumberFormatException out of
				// parse, with the fields above already set.
				createTime = Long.parseLong(createTimeText);
			}
			title = json.optString("title");
			content = json.optString("content");
			downloadUrl = json.optString("download_url");
			iconUrl = json.optString("icon_url");
			alertLevel = json.optInt("alert_level");
			status = json.optString("status");
			clicked = json.optInt("clicked");
			buttonTitle = json.optString("button_title");
		}
	}

	@Override
	public String getId() {
		// Gives null for a message never parsed, and "" for one parsed without msg_id.
		return msgId;
	}

}
