/*
 * Holds app-wide configuration in static fields, filled by parsing a JSON text. parseBaseInfo sets
 * game and app info, the enabled switch, store-trigger flags by location, topic categories and
 * analytics keys, then marks the data loaded and posts a baseinfo-updated event. save writes the
 * raw JSON to preferences as Base64. load reads it back and re-parses it, and falls back to just
 * the two analytics keys when no saved JSON exists. isEnabled is true only after a parse that
 * finished without error and gave an enabled value other than off.
 */
package com.elmetia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfo {
	/**
	 * When raw JSON is held, only it is stored, as Base64 of its UTF-8 bytes. Otherwise the
	 * non-empty analytics keys are stored on their own. An encoding failure is swallowed, and the
	 * commit still runs.
	 */
	public static synchronized void save(Context context) {
		SharedPreferences.Editor editor = PreferenceUtils.getEditor(context);
		if (!TextUtils.isEmpty(baseInfoJson)) {
			try {
				String content = Base64.encodeToString(baseInfoJson.getBytes("utf-8"), Base64.DEFAULT);
				editor.putString("kt_app_baseinfo", content);
			} catch (Exception ignore) {
			}
		} else {
			if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForGame)) {
				editor.putString("kt_analytics_appkey_for_game", BaseInfo.analyticsKeyForGame);
			}
			if (!TextUtils.isEmpty(BaseInfo.analyticsKeyForKt)) {
				editor.putString("kt_analytics_appkey_for_kt", BaseInfo.analyticsKeyForKt);
			}
		}
		PreferenceUtils.commit(editor);
	}
	public static String appDownloadUrl;

	public static class Category {
		public int id;
		public String name;

		public void parse(JSONObject json) {
			if (json == null) {
				return;
			}
			id = json.optInt("id");
			name = json.optString("name");
		}
	}

	public static String appIconUrl;
	public static String appName;
	public static ArrayList<Category> categoryList = new ArrayList<Category>();
	public static String analyticsKeyForKt;
	public static String analyticsKeyForGame;
	public static String baseInfoJson;
	public static int gameId;
	public static int gameGroupId;
	public static boolean inited;
	private static boolean enabled = true;
	private static boolean loaded;
	/**
	 * Location codes 0 to 3 map to mainpage, discussion, userpage and profile; a code that was
	 * never set reads as false in isStoreTriggerOn.
	 */
	private static Hashtable<Integer, Boolean> storeTriggers = new Hashtable<Integer, Boolean>();
	public static String sessionState;

	public static void parseBaseInfo(String jsonText) {
		// An empty text is only logged here; it then fails to parse, lands in the catch, and the
		// update event is still posted.
		if (TextUtils.isEmpty(jsonText)) {
			KTLog.d("KTBaseInfo", "Parse KT base info failed! empty string");
		}
		try {
			JSONObject json = new JSONObject(jsonText);
			// Stored as soon as the text parses as JSON, so a later exception while reading fields
			// still leaves it set for save.
			baseInfoJson = jsonText;
			KTLog.v("KTBaseInfo", "-----base info: " + json);
			// Only the exact value off disables; a missing field gives an empty string, which
			// keeps the SDK enabled.
			enabled = !"off".equals(json.optString("enabled"));
			sessionState = json.optString("s_s");
			JSONObject appInfoJson = json.optJSONObject("app_info");
			if (appInfoJson != null) {
				gameId = appInfoJson.optInt("game_id");
				gameGroupId = appInfoJson.optInt("game_groupid");

				appName = appInfoJson.optString("app_name");
				appIconUrl = appInfoJson.optString("app_icon_url");
				appDownloadUrl = appInfoJson.optString("app_download_url");
			}
			JSONObject storeTriggersJson = json.optJSONObject("store_config");
			if (storeTriggersJson != null) {
				storeTriggersJson = storeTriggersJson.optJSONObject("display_storetrigger_in");
				if (storeTriggersJson != null && BaseInfo.storeTriggers != null) {
					BaseInfo.storeTriggers.put(0, isOn(storeTriggersJson.optString("mainpage")));
					BaseInfo.storeTriggers.put(1, isOn(storeTriggersJson.optString("discussion")));
					BaseInfo.storeTriggers.put(2, isOn(storeTriggersJson.optString("userpage")));
					BaseInfo.storeTriggers.put(3, isOn(storeTriggersJson.optString("profile")));
				}
			}

			JSONObject topicConfigJson = json.optJSONObject("topic_config");
			if (topicConfigJson != null) {
				JSONArray categoryListJson = topicConfigJson.optJSONArray("category_list");
				if (categoryListJson != null) {
					// The old categories are dropped only when a new list arrives. If an element
					// is not an object, getJSONObject throws, leaving a partial list and loaded
					// unchanged.
					categoryList.clear();
					for (int i = 0, count = categoryListJson.length(); i < count; i++) {
						Category category = new Category();
						category.parse(categoryListJson.getJSONObject(i));
						categoryList.add(category);
					}
				}

			}

			JSONObject thirdPartKeysJson = json.optJSONObject("thirdparty_keys");
			if (thirdPartKeysJson != null) {
				analyticsKeyForKt = thirdPartKeysJson.optString("analytics_elmetia");
				analyticsKeyForGame = thirdPartKeysJson.optString("analytics_game");
			}

			// Reached only when every step above succeeded.
			loaded = true;
		} catch (Exception e) {
			KTLog.e("KTBaseInfo", "Parse KT base info failed!", e);
		}
		// Posted after both success and failure, so listeners should check isLoaded.
		NotificationCenter.post(new Event("com.elmetia.notification.baseinfo.updated"));
	}

	public static final boolean isEnabled() {
		return enabled && loaded;
	}

	public static boolean isStoreTriggerOn(int location) {
		Boolean result = storeTriggers.get(location);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}

	private static boolean isOn(String value) {
		return "on".equals(value);
	}

	/**
	 * A saved JSON takes priority and returns early. The two analytics keys are read from their
	 * own entries only when nothing was saved or the saved bytes could not be decoded.
	 */
	public synchronized static void load(Context context) {
		SharedPreferences sp = PreferenceUtils.getPreferences(context);
		String content = sp.getString("kt_app_baseinfo", null);
		if (!TextUtils.isEmpty(content)) {
			byte[] buffer = Base64.decode(content, Base64.DEFAULT);
			try {
				String savedJson = new String(buffer, "utf-8");
				parseBaseInfo(savedJson);
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		analyticsKeyForKt = sp.getString("kt_analytics_appkey_for_kt", null);
		analyticsKeyForGame = sp.getString("kt_analytics_appkey_for_game", null);

	}

	public static boolean isLoaded() {
		return loaded;
	}
}
