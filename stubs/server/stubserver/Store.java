// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// The server's data: users, user tokens, likes, avatars and sent mails, the social data, the
// message box and the community. Endpoints share it.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    /** A mail the server "sent", kept so tests can read it. */
    public record Mail(String to, String userId, String subject, String text, long time) {
    }

    final Map<String, UserRecord> users = new LinkedHashMap<>();
    /** user_token to user id. */
    final Map<String, String> tokens = new HashMap<>();
    /** liked user id to the ids of the users who liked them, latest first, each once. */
    final Map<String, List<String>> likes = new HashMap<>();
    /** user id to the avatar bytes uploaded as headdata. */
    final Map<String, byte[]> avatars = new HashMap<>();
    public final List<Mail> sentMails = new ArrayList<>();
    final SocialData social = new SocialData();
    public final MessageBox messageBox = new MessageBox(this);
    public final Community community = new Community();
    private int nextUserId = 10001;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized UserRecord createUser(String nickname) {
        UserRecord user = new UserRecord(String.valueOf(nextUserId++), nickname);
        users.put(user.id, user);
        return user;
    }

    synchronized UserRecord user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The first user that matches, or null. */
    synchronized UserRecord find(Predicate<UserRecord> test) {
        for (UserRecord user : users.values()) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    UserRecord byNickname(String nickname) {
        return find(u -> u.nickname.equals(nickname));
    }

    UserRecord byEmail(String email) {
        return find(u -> u.email.equalsIgnoreCase(email));
    }

    UserRecord byGameUser(String loginUserId) {
        return find(u -> loginUserId.equals(u.loginUserId));
    }

    UserRecord bySns(String snsType, String snsUserId) {
        return find(u -> snsUserId.equals(u.sns.get(snsType)));
    }

    synchronized String issueToken(UserRecord user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        user.lastLogin = now();
        return token;
    }

    /** The user a token belongs to, or null when the token is unknown or expired. */
    synchronized UserRecord userForToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    synchronized void expireTokens() {
        tokens.clear();
    }

    /** Records that likerUserId liked content of likedUserId; the liker moves to the front of the list. */
    public synchronized void recordLike(String likedUserId, String likerUserId) {
        List<String> likers = likes.computeIfAbsent(likedUserId, k -> new ArrayList<>());
        likers.remove(likerUserId);
        likers.add(0, likerUserId);
        UserRecord liked = user(likedUserId);
        if (liked != null) {
            liked.beLikedCount++;
            liked.lastLikeDate = now();
        }
    }

    /**
     * Takes back the likes of a deleted post: its author is liked that much less, and each liker
     * leaves the author's list unless they still like another post of theirs.
     */
    synchronized void dropLikes(Community.Post post) {
        UserRecord author = user(post.authorId);
        for (String liker : post.likes.keySet()) {
            author.beLikedCount--;
            if (community.posts.values().stream().noneMatch(p -> p.authorId.equals(post.authorId) && p.likes.containsKey(liker))) {
                likes.getOrDefault(post.authorId, new ArrayList<>()).remove(liker);
            }
        }
    }

    synchronized List<String> likers(String userId) {
        return new ArrayList<>(likes.getOrDefault(userId, List.of()));
    }

    synchronized void sendMail(String to, String userId, String subject, String text) {
        sentMails.add(new Mail(to, userId, subject, text, now()));
    }
}
