// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// One account as the server keeps it, and its JSON form.
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class UserRecord {
    final String id;
    String nickname;
    String username;
    int gender;
    String email = "";
    String headUrl = "";
    String city = "";
    int replyCount;
    int topicCount;
    int topicFollowCount;
    int beLikedCount;
    long lastLikeDate;
    /** When the user last logged in (a token was issued), or 0. */
    long lastLogin;
    /** The password as the client encoded it, or null when none is set. */
    String password;
    /** The game's own user id, for users made by game login; else null. */
    String loginUserId;
    final Set<String> friends = new LinkedHashSet<>();
    final Map<String, String> sns = new LinkedHashMap<>();
    String snsType = "";

    UserRecord(String id, String nickname) {
        this.id = id;
        this.nickname = nickname;
        this.username = nickname;
    }

    /** The user's JSON; token is the caller's own user_token, given only when the user is the caller. */
    Map<String, Object> toJson(String token) {
        Map<String, Object> json = Json.obj(
                "user_id", id,
                "nickname", nickname,
                "username", username,
                "gender", gender,
                "email", email,
                "head_url", headUrl,
                "city", city,
                "reply_count", replyCount,
                "topic_count", topicCount,
                "topic_follow_count", topicFollowCount,
                "be_liked_count", beLikedCount,
                "last_like_date", lastLikeDate,
                "password", password == null ? 0 : 1,
                "friends", Json.obj("count", friends.size()),
                "sns_list", new LinkedHashMap<>(sns),
                "sns_type", snsType);
        if (token != null) {
            json.put("user_token", token);
        }
        if (loginUserId != null) {
            json.put("login_user_id", loginUserId);
        }
        return json;
    }
}
