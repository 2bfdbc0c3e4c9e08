/*
 * Models a user account that is read from and written to JSON, and ties it to app state. parse
 * also reloads the per-user receive-new-status flag from preferences, using the current activity.
 * getAvatar loads a 120 by 120 thumbnail of the head image on demand, but only for the logged-in
 * user; a loaded bitmap is cached on the object and announced with an avatar-changed event. toJson
 * writes the same keys parse reads, so a saved user can be parsed back. copy is a shallow clone,
 * so the clone shares snsList with the original.
 */
package com.elmetia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;
import com.lanvotec.util.bitmap.BitmapCallback;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.Identifiable;
import com.elmetia.imagecache.ImageCache;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTUser;
import com.elmetia.r.res.StringResources;
import com.elmetia.tools.ImageUrlUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Identifiable,BaseModel,Cloneable {
	public String token;
	public String userId;
	public String nickname;
	public String username;
	public int gender = 0;
	public String email;
	public String headUrl;
	public String city;
	public int replyCount;
	public int topicCount;
	public int topicFollowCount;
	public int beLikedCount;
	/**
	 * Taken as an int from the password field of the reply.
	 */
	public int passwordSet;
	public long lastLikeDate;
	public long lastLikeDateMillis;

	public int friendsCount;
	public int snsCount;
	/**
	 * After parse this holds sns_type, or an empty string when that key is missing.
	 */
	public String snsType = null;
	public String loginUserId;
	private Bitmap avatar;
	private boolean avatarLoading;
	/**
	 * Defaults to on. Preferences store 1 for on and 2 for off.
	 */
	public boolean receiveNewStatus = true;
	
	/**
	 * Maps each linked sns name to its non-empty value; snsCount mirrors its size after parse.
	 */
	public Hashtable<String, String> snsList = new Hashtable<String, String>();

	public static final User fromJson(JSONObject json) {
		User user = new User();
		user.parse(json, null);
		return user;
	}

	/**
	 * Synchronized so that two callers cannot both start a load before the flag is set.
	 */
	private synchronized void loadAvatar() {
		// avatarLoading stops a second request while one is in flight. It is cleared when the
		// load ends, loaded or failed.
		if (avatarLoading || TextUtils.isEmpty(headUrl)) {
			return;
		}
		avatarLoading = true;
		// Requests a 120 by 120 thumbnail of headUrl through the shared thumbnail loader.
		ImageCache.getThumbnailLoader().load(ImageUrlUtils.getThumbnailUrl(headUrl, 120, 120), new BitmapCallback() {
			@Override
			public void onLoadFailed() {
				avatarLoading = false;
			}

			@Override
			public void onLoaded(Bitmap bmp) {
				// A null bitmap keeps the previous avatar and posts no event.
				if (bmp != null) {
					avatar = bmp;
					Event event = new Event("elmetia.notification.account.useravatarchanged");
					event.data = bmp;
					NotificationCenter.post(event);
				}
				avatarLoading = false;
			}
		});
	}

	@Override
	public String getId() {
		return userId;
	}

	public String getGenderLabel(Context context) {
		// 1 maps to male, 2 to female, and any other value to unspecified.
		int label = gender == 1 ? StringResources.genderMale : gender == 2 ? StringResources.genderFemale : StringResources.genderUnspecified;
		return context.getString(label);
	}
	
	/**
	 * Copies the profile fields and userId. token, loginUserId, snsList, snsType, the like dates,
	 * avatar and receiveNewStatus are left untouched. A null argument is ignored.
	 */
	public void copyFrom(User another){
		if(another != null){
			headUrl = another.headUrl;
			nickname = another.nickname;
			beLikedCount = another.beLikedCount;
			topicCount = another.topicCount ;
			city = another.city ;
			replyCount = another.replyCount ;
			email = another.email ;
			friendsCount = another.friendsCount ;
			gender = another.gender ;
			passwordSet = another.passwordSet ;
			snsCount = another.snsCount ;
			username = another.username ;
			topicFollowCount = another.topicFollowCount ;
			userId = another.userId ;
		}
	}
	
	@Override
	public void parse(JSONObject json, String keyPath) {
		if (json != null) {
			userId = json.optString("user_id");
			nickname = json.optString("nickname");
			username = json.optString("username");
			int g = json.optInt("gender");
			// Values of 3 or more fold to 0: 5 gives 0, while 2 stays 2.
			gender = g >= 3 ? 0 : g;
			email = json.optString("email");
			headUrl = json.optString("head_url");
			city = json.optString("city");
			replyCount = json.optInt("reply_count");
			topicCount = json.optInt("topic_count");
			topicFollowCount = json.optInt("topic_follow_count");
			beLikedCount = json.optInt("be_liked_count");
			lastLikeDate = json.optLong("last_like_date");
			lastLikeDateMillis = lastLikeDate * 1000l;
			token = json.optString("user_token");
			passwordSet = json.optInt("password");
			loginUserId = json.optString("login_user_id");
			
			// If present, friends must be an object, because the cast fails otherwise. When it is
			// absent, friendsCount keeps its prior value.
			JSONObject friendsJson = (JSONObject) json.opt("friends");
			if (friendsJson != null) {
				friendsCount = friendsJson.optInt("count");
			}
			
			// Cleared first so that re-parsing a user drops entries the new reply no longer lists.
			snsList.clear();
			
			snsType = json.optString("sns_type");

			JSONObject snsListJson = json.optJSONObject("sns_list");
			if (snsListJson != null && snsListJson.length() > 0) {
				Iterator<String> iterator = snsListJson.keys();

				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = snsListJson.optString(key);
					if (!TextUtils.isEmpty(value)) {
						snsList.put(key, value);
					}
				}
			}

			// Counts only the kept entries: an sns_list with two keys, one of them empty, gives 1.
			snsCount = snsList.size();
			
			// Runs last because the preference key needs userId. When no activity is held,
			// receiveNewStatus keeps its value.
			loadReceiveStatus(ActivityHolder.getActivity());
		}
	}

	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_token", token);
			jsonObject.put("user_id", userId);
			jsonObject.put("nickname", nickname);
			jsonObject.put("username", username);
			jsonObject.put("gender", gender);

			jsonObject.put("email", email);
			jsonObject.put("head_url", headUrl);
			jsonObject.put("city", city);
			jsonObject.put("reply_count", replyCount);
			jsonObject.put("topic_count", topicCount);
			jsonObject.put("topic_follow_count", topicFollowCount);
			jsonObject.put("be_liked_count", beLikedCount);
			jsonObject.put("password", passwordSet);
			// Written back in seconds, the reverse of parse's scaling.
			jsonObject.put("last_like_date", (int) (lastLikeDateMillis / 1000));
			jsonObject.put("login_user_id", loginUserId);

			jsonObject.put("friends", new JSONObject().put("count", friendsCount));

			JSONObject sns_list = new JSONObject();
			Enumeration<String> keys = snsList.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				sns_list.put(key, snsList.get(key));
			}
			jsonObject.put("sns_list", sns_list);

			jsonObject.put("sns_type", snsType);

		} catch (JSONException e) {
			KTLog.e("UserModel", "toJson failed", e);
		}
		return jsonObject;
	}
	
	public void loadReceiveStatus(Context context){
		if(context != null){
			// The key is per user. A stored 2 means off; anything else, including the missing
			// default 0, means on.
			receiveNewStatus = PreferenceUtils.getPreferences(context).getInt("receive_new_status" + userId, 0) == 2 ? false : true;
		}
	}
	
	public void saveReceiveStatus(Context context){
		if(context != null){
			String key = "receive_new_status" + userId;
			SharedPreferences.Editor e = PreferenceUtils.getEditor(context);
			e.putInt(key, receiveNewStatus ? 1 : 2);
			PreferenceUtils.commit(e);
		}
	}

	public User copy(){
		User copy;
		try {
			// Object.clone copies fields one level deep, so tables and bitmaps are shared with the
			// original.
			copy = (User) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// Callers get null when cloning fails.
			copy = null;
		}
		return copy;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Goes through copy, which calls Object.clone directly, so the two methods do not recurse
		// into each other.
		return copy();
	}

	public KTUser toKTUser() {
		KTUser user = new KTUser();
		user.setCity(city);
		user.setGender(gender);
		user.setHeaderUrl(headUrl);
		user.setNickname(nickname);
		user.setUserId(userId);
		user.setGameUserId(loginUserId);
		return user;
	}
	
	public boolean isCurrentUser(){
		// False when nobody is logged in; otherwise compares the logged-in user's id, which must
		// be non-null, with this userId.
		return LoginManager.isLoggedIn() ? LoginManager.getCurrentUser().userId.equals(userId) : false;
	}
	
	/**
	 * For the current user, returns the cached bitmap, or starts a load and returns null until the
	 * avatar-changed event fires. Other users always get null.
	 */
	public Bitmap getAvatar(){
		if(isCurrentUser()){
			if(avatar != null){
				return avatar;
			}
			loadAvatar();
		}
		return null;
	}
	
	public void clearAvatar(){
		// The next getAvatar call for the current user starts a fresh load.
		avatar = null;
	}
	
	@Override
	public String toString() {
		// Prints the same JSON that toJson builds.
		return toJson().toString();
	}
}
