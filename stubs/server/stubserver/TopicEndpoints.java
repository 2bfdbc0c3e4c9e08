// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Community endpoints: topics and replies (list, with the promoted games; search, create with
// pictures, like, delete, report), the game's users, popular users and followed topics.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class TopicEndpoints {
    private final BackendServer server;
    private final Store store;
    private final Community community;

    TopicEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.community = server.store.community;
    }

    void register() {
        server.route("game/topic/list", this::list);
        server.route("game/topic/search", this::search);
        server.route("game/topic/create", this::createTopic);
        server.route("game/topic/like", this::likeTopic);
        server.route("game/topic/delete", this::deleteTopic);
        server.route("topic/reply/list", this::replies);
        server.route("topic/reply/create", this::createReply);
        server.route("topic/reply/like", this::likeReply);
        server.route("topic/reply/delete", this::deleteReply);
        server.route("message/report/create", this::report);
        server.route("game/user/list", r -> Reply.json(userPage(page(new ArrayList<>(store.users.values()), r), store.users.size())));
        server.route("game/user/popularlist", this::popularUsers);
        server.route("user/topicfollow/list", this::followed);
        server.fileRoute("image/", this::image);
    }

    /** The page pageindex (from 0) of pagesize items. */
    private static <T> List<T> page(List<T> items, Request request) {
        int pageIndex = Math.max(request.intParam("pageindex", 0), 0);
        int pageSize = Math.max(request.intParam("pagesize", 20), 1);
        int from = (int) Math.min((long) pageIndex * pageSize, items.size());
        return items.subList(from, Math.min(from + pageSize, items.size()));
    }

    /** A category's topics, the promotions after those of the first page. */
    private Reply list(Request request) {
        Map<String, Object> json = topicPage(inCategory(request), request);
        if (request.intParam("pageindex", 0) <= 0) {
            @SuppressWarnings("unchecked")
            List<Object> feed = (List<Object>) json.get("topics");
            community.promotions.forEach(p -> feed.add(Json.obj("type", "promotion", "title", p.get(0), "description", p.get(1),
                    "download_url", p.get(2), "icon_url", server.baseUrl() + "img/icon.png")));
        }
        return Reply.json(json);
    }

    private Map<String, Object> topicPage(List<Community.Post> topics, Request request) {
        List<Object> json = new ArrayList<>();
        page(topics, request).forEach(topic -> json.add(topic.toJson(store)));
        return Json.obj("total", topics.size(), "time", Store.now(), "topics", json);
    }

    /** A feed of topics with their latest replies. */
    private Map<String, Object> feed(List<Community.Post> topics, int total) {
        List<Object> json = new ArrayList<>();
        topics.forEach(topic -> json.add(topic.toSummaryJson(store)));
        return Json.obj("total", total, "time", Store.now(), "topics", json);
    }

    private static Map<String, Object> userPage(List<UserRecord> users, int total) {
        List<Object> json = new ArrayList<>();
        users.forEach(user -> json.add(user.toJson(null)));
        return Json.obj("total", total, "game_id", BackendServer.GAME_ID, "time", Store.now(), "users", json);
    }

    /** A category of base info's topic_config; 0 means all when listing. */
    private static int category(Request request, boolean allowAll) {
        int category = request.intParam("category", 0);
        if ((category != 0 || !allowAll) && (category < 1 || category > BackendServer.TOPIC_CATEGORIES.size())) {
            throw new ApiError(40101, "no such category");
        }
        return category;
    }

    private List<Community.Post> inCategory(Request request) {
        int category = category(request, true);
        List<Community.Post> topics = community.topics();
        topics.removeIf(topic -> category != 0 && topic.category != category);
        return topics;
    }

    private Reply search(Request request) {
        String keyword = request.require("keyword").toLowerCase();
        List<Community.Post> topics = inCategory(request);
        topics.removeIf(topic -> !topic.content.toLowerCase().contains(keyword));
        return Reply.json(topicPage(topics, request));
    }

    /** A new topic or reply of the caller, with the pictures sent as images0, images1, ... */
    private Community.Post post(Request request, UserRecord author, long topicId, int category) {
        Community.Post post = community.add(topicId, category, author.id, request.require("content"),
                request.param("platform") == null ? "" : request.param("platform"));
        for (int i = 0; request.files.containsKey("images" + i); i++) {
            String name = post.id + "-" + i + ".png";
            community.images.put(name, request.files.get("images" + i));
            post.images.add(server.baseUrl() + "image/" + name);
        }
        return post;
    }

    private Reply createTopic(Request request) {
        UserRecord user = server.requireUser(request);
        Community.Post topic = post(request, user, 0, category(request, false));
        community.recount(store);
        return Reply.json(topic.toJson(store));
    }

    private void like(Community.Post post, UserRecord liker) {
        if (post.likes.containsKey(liker.id)) {
            throw new ApiError(40105, "already liked");
        }
        post.likes.put(liker.id, Store.now());
        store.recordLike(post.authorId, liker.id);
    }

    private Reply likeTopic(Request request) {
        UserRecord user = server.requireUser(request);
        Community.Post topic = community.topic(request.intParam("topic_id", 0));
        like(topic, user);
        return Reply.json(feed(List.of(topic), 1));
    }

    private static void checkAuthor(Community.Post post, UserRecord user) {
        if (!post.authorId.equals(user.id)) {
            throw new ApiError(40104, "only the author may delete it");
        }
    }

    private Reply deleteTopic(Request request) {
        UserRecord user = server.requireUser(request);
        Community.Post topic = community.topic(request.intParam("topic_id", 0));
        checkAuthor(topic, user);
        topic.replies.forEach(reply -> community.posts.remove(reply.id));
        community.posts.remove(topic.id);
        topic.replies.forEach(reply -> store.dropLikes(reply));
        store.dropLikes(topic);
        community.recount(store);
        return Reply.json(feed(List.of(topic), 1));
    }

    /** The reply reply_id of the topic topic_id. */
    private Community.Post reply(Request request) {
        Community.Post reply = community.reply(request.intParam("reply_id", 0));
        if (reply.topicId != request.intParam("topic_id", 0)) {
            throw new ApiError(40103, "no such reply");
        }
        return reply;
    }

    /** A topic's replies, oldest first. */
    private Reply replies(Request request) {
        Community.Post topic = community.topic(request.intParam("topic_id", 0));
        List<Object> json = new ArrayList<>();
        page(topic.replies, request).forEach(reply -> json.add(reply.toJson(store)));
        return Reply.json(Json.obj("topic_id", String.valueOf(topic.id), "total", topic.replies.size(),
                "time", Store.now(), "replies", json));
    }

    private Reply createReply(Request request) {
        UserRecord user = server.requireUser(request);
        Community.Post topic = community.topic(request.intParam("topic_id", 0));
        Community.Post reply = post(request, user, topic.id, topic.category);
        topic.replies.add(reply);
        topic.modifyTime = reply.createTime;
        community.recount(store);
        return Reply.json(Json.obj("topic_id", String.valueOf(topic.id), "total", topic.replies.size(),
                "time", Store.now(), "replies", List.of(reply.toJson(store))));
    }

    private Reply likeReply(Request request) {
        UserRecord user = server.requireUser(request);
        Community.Post reply = reply(request);
        like(reply, user);
        return Reply.json(Json.obj("reply_id", String.valueOf(reply.id), "like_count", reply.likes.size()));
    }

    private Reply deleteReply(Request request) {
        UserRecord user = server.requireUser(request);
        Community.Post reply = reply(request);
        checkAuthor(reply, user);
        community.posts.remove(reply.id);
        community.posts.get(reply.topicId).replies.remove(reply);
        store.dropLikes(reply);
        community.recount(store);
        return Reply.json(Json.obj("reply_id", String.valueOf(reply.id), "topic_id", reply.topicId));
    }

    /** Keeps a report of a topic (type 1) or a reply (type 3) for the operators. */
    private Reply report(Request request) {
        UserRecord user = server.requireUser(request);
        int type = request.intParam("type", 0);
        int id = request.intParam("type_id", 0);
        if (type == 1) {
            community.topic(id);
        } else if (type == 3) {
            community.reply(id);
        } else {
            throw new ApiError(10003, "bad parameter: type");
        }
        community.reports.add(new Community.Report(user.id, type, id, Store.now()));
        return Reply.json(Json.obj("report_id", community.reports.size()));
    }

    /** The 20 most liked users of the game, most liked first. */
    private Reply popularUsers(Request request) {
        List<UserRecord> users = new ArrayList<>(store.users.values());
        users.sort(Comparator.comparingInt((UserRecord user) -> user.beLikedCount).reversed());
        users = users.subList(0, Math.min(20, users.size()));
        return Reply.json(userPage(users, users.size()));
    }

    private Reply followed(Request request) {
        UserRecord user = store.user(request.require("user_id"));
        if (user == null) {
            throw new ApiError(20105, "no such user");
        }
        List<Community.Post> topics = community.followed(user.id);
        return Reply.json(feed(page(topics, request), topics.size()));
    }

    private Reply image(Request request) {
        byte[] data = community.images.get(request.path.substring("image/".length()));
        if (data == null) {
            return Reply.error(404, 10404, "no such image");
        }
        return new Reply(200, "image/png", data);
    }
}
