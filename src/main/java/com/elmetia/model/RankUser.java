/*
 * Holds one leaderboard entry read from JSON, located through a key path, and converts it to a
 * KTUser. Rank, friend rank and score are kept as strings and turned into numbers only in
 * toKTUser.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.util.JsonUtils;
import com.elmetia.core.Identifiable;
import com.elmetia.open.KTUser;

import org.json.JSONObject;

public class RankUser implements Identifiable,BaseModel {

	public String friendRank;//排名
	public String rank;
	public String score;//分数
	public String userId;//user id
	public String nickName;//昵称
	public String headUrl;//头像地址
	public String loginUserId;//loginUserId
	public int gender;//用户性别
	private int isFriend;//是否是好友关系
	@Override
	public void parse(JSONObject jsonObject,String keyPath) {
		// The key path selects the nested object to read; when the lookup yields null, every field
		// keeps its prior value.
		jsonObject=JsonUtils.objectForKeyPath(keyPath, jsonObject);
		if(jsonObject!=null){
			friendRank=jsonObject.optString("friend_rank");
			rank=jsonObject.optString("rank");
			score=jsonObject.optString("score");
			userId=jsonObject.optString("user_id");
			nickName=jsonObject.optString("nick_name");
			headUrl=jsonObject.optString("head_url");
			loginUserId=jsonObject.optString("login_user_id");
			gender=jsonObject.optInt("gender");
			isFriend=jsonObject.optInt("is_friend");
		}
	}
	
	@Override
	public String getId() {
		// Entries are identified by their friend rank.
		return friendRank;
	}

	public KTUser toKTUser() {
		KTUser user = new KTUser();
		user.setUserId(userId);
		user.setNickname(nickName);
		user.setHeaderUrl(headUrl);
		user.setScore(score);
		// Uses rank when it is non-empty, otherwise friendRank, otherwise 0. For example, an empty
		// rank with friendRank 7 gives 7. A present value must be a decimal number, because
		// Long.parseLong throws otherwise.
		user.setRank(TextUtils.isEmpty(rank) ? TextUtils.isEmpty(friendRank) ? 0 : Long.parseLong(friendRank):Long.parseLong(rank) );
		user.setGameUserId(loginUserId);
		user.setGender(gender);
		return user;
	}
}
