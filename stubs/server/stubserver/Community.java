// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// The community: topics and their replies with likes and pictures, and the reports users make.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Community {
    /** A user's report of a topic (type 1) or a reply (type 3). */
    public record Report(String userId, int type, long entityId, long time) {
    }

    /** A topic (topicId 0), or a reply to the topic topicId. */
    static final class Post {
        final long id;
        final long topicId;
        final int category;
        final String authorId;
        final String content;
        final String platform;
        /** Picture addresses, in the order they were sent. */
        final List<String> images = new ArrayList<>();
        final long createTime = Store.now();
        /** For topics: the time of the latest reply, else the creation. */
        long modifyTime = createTime;
        /** Liker id to the time of the like, each liker once. */
        final Map<String, Long> likes = new LinkedHashMap<>();
        final List<Post> replies = new ArrayList<>();

        Post(long id, long topicId, int category, String authorId, String content, String platform) {
            this.id = id;
            this.topicId = topicId;
            this.category = category;
            this.authorId = authorId;
            this.content = content;
            this.platform = platform;
        }

        Map<String, Object> toJson(Store store) {
            List<Object> pictures = new ArrayList<>();
            images.forEach(url -> pictures.add(Json.obj("url", url)));
            Map<String, Object> json = Json.obj("creator", store.user(authorId).toJson(null), "content", content,
                    "like_count", likes.size(), "create_time", createTime, "images", pictures);
            if (topicId != 0) {
                json.putAll(Json.obj("reply_id", String.valueOf(id), "topic_id", topicId, "dislike_count", 0));
                return json;
            }
            json.putAll(Json.obj("type", "topic", "topic_id", id, "category", category, "platform", platform,
                    "reply_count", replies.size(), "modify_time", modifyTime, "topped", 0, "locked", 0,
                    "url", images.isEmpty() ? "" : images.get(0)));
            return json;
        }

        /** A topic with its latest reply, as the followed-topics feed lists it. */
        Map<String, Object> toSummaryJson(Store store) {
            Map<String, Object> json = toJson(store);
            if (!replies.isEmpty()) {
                json.put("last_reply", replies.get(replies.size() - 1).toJson(store));
            }
            return json;
        }
    }

    /** Topics and replies by id; they share one id sequence. */
    final Map<Long, Post> posts = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    /** Games the operators promote among the topics: title, description, download address. */
    final List<List<String>> promotions = new ArrayList<>();
    /** Uploaded pictures by file name. */
    final Map<String, byte[]> images = new HashMap<>();
    private long nextId = 1;

    public void addPromotion(String title, String description, String downloadUrl) {
        promotions.add(List.of(title, description, downloadUrl));
    }

    Post add(long topicId, int category, String authorId, String content, String platform) {
        Post post = new Post(nextId++, topicId, category, authorId, content, platform);
        posts.put(post.id, post);
        return post;
    }

    Post topic(long id) {
        Post post = posts.get(id);
        if (post == null || post.topicId != 0) {
            throw new ApiError(40102, "no such topic");
        }
        return post;
    }

    Post reply(long id) {
        Post post = posts.get(id);
        if (post == null || post.topicId == 0) {
            throw new ApiError(40103, "no such reply");
        }
        return post;
    }

    /** All topics, newest first. */
    List<Post> topics() {
        List<Post> topics = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.topicId == 0) {
                topics.add(0, post);
            }
        }
        return topics;
    }

    /** The topics a user follows: those they created or replied to, latest activity first. */
    List<Post> followed(String userId) {
        List<Post> followed = new ArrayList<>();
        for (Post topic : topics()) {
            if (topic.authorId.equals(userId) || topic.replies.stream().anyMatch(r -> r.authorId.equals(userId))) {
                followed.add(topic);
            }
        }
        followed.sort(Comparator.comparingLong((Post t) -> t.modifyTime).reversed());
        return followed;
    }

    /** Sets every user's topic, reply and followed-topic counts from the posts. */
    void recount(Store store) {
        for (UserRecord user : store.users.values()) {
            user.topicCount = 0;
            user.replyCount = 0;
            user.topicFollowCount = followed(user.id).size();
        }
        for (Post post : posts.values()) {
            UserRecord author = store.user(post.authorId);
            if (post.topicId == 0) {
                author.topicCount++;
            } else {
                author.replyCount++;
            }
        }
    }
}
