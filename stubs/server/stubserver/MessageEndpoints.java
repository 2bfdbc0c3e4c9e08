// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Game endpoints: the message box and its rewards, promotions, the main page, the community's
// state, shares, the store's game list, startups and the pictures under img/.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class MessageEndpoints {
    private final BackendServer server;
    private final Store store;
    private final MessageBox box;

    MessageEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.box = server.store.messageBox;
    }

    void register() {
        server.route("game/message/promotion", this::promotion);
        server.route("game/mainpage/content_v_1_3_4", this::mainPage);
        server.route("game/msgbox/list", this::list);
        server.route("game/msgbox/latest", this::latest);
        server.route("game/msgbox/read", this::read);
        server.route("game/msgbox/delete", this::delete);
        server.route("game/msgbox/empty", this::empty);
        server.route("game/rewards/request", this::claimReward);
        server.route("query/state/messages", this::state);
        server.route("game/share/shared", this::shared);
        server.route("game/store/content", r -> Reply.json(Json.obj("games", games())));
        server.route("game/startup/upload", this::startup);
        server.fileRoute("img/", this::picture);
    }

    /** A picture handed out under img/ (game, app and board icons): a square coloured by its name. */
    private Reply picture(Request request) {
        String name = request.path.substring("img/".length()).replace(".png", "");
        BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = icon.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(icon, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", png.toByteArray());
    }

    private List<Object> games() {
        List<Object> games = new ArrayList<>();
        box.catalogue.forEach(game -> games.add(game.toJson(server.baseUrl())));
        return games;
    }

    /** The user's messages named by a comma-separated id list; an unknown id is an error. */
    private List<MessageBox.Message> messages(UserRecord user, String ids) {
        List<MessageBox.Message> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.isBlank()) {
                continue;
            }
            MessageBox.Message message = box.messages.stream()
                    .filter(m -> m.userId.equals(user.id) && String.valueOf(m.id).equals(id.trim()))
                    .findFirst().orElseThrow(() -> new ApiError(30101, "no such message: " + id.trim()));
            found.add(message);
        }
        return found;
    }

    private Reply messageList(int total, String lastMsgId, List<MessageBox.Message> page) {
        List<Object> contents = new ArrayList<>();
        page.forEach(message -> contents.add(message.toJson(server.baseUrl())));
        return Reply.json(Json.obj("total", total, "last_msg_id", lastMsgId, "contents", contents));
    }

    /** A page of the box, newest first, older than last_msg_id (0: from the newest). */
    private Reply list(Request request) {
        List<MessageBox.Message> all = box.of(server.requireUser(request).id);
        int before = request.intParam("last_msg_id", 0);
        int pageSize = Math.max(request.intParam("pagesize", 20), 1);
        List<MessageBox.Message> page = new ArrayList<>();
        for (MessageBox.Message message : all) {
            if ((before == 0 || message.id < before) && page.size() < pageSize) {
                page.add(message);
            }
        }
        int last = page.isEmpty() ? before : page.get(page.size() - 1).id;
        return messageList(all.size(), String.valueOf(last), page);
    }

    /** The messages newer than last_msg_id, newest first; last_msg_id answers the newest id. */
    private Reply latest(Request request) {
        UserRecord user = server.requireUser(request);
        // The client sends the text "null" when it has no id: that is none, as "0" is.
        int since = "null".equals(request.param("last_msg_id")) ? 0 : request.intParam("last_msg_id", 0);
        List<MessageBox.Message> newer = box.of(user.id);
        newer.removeIf(message -> message.id <= since);
        return messageList(newer.size(), String.valueOf(newer.isEmpty() ? since : newer.get(0).id), newer);
    }

    private Reply read(Request request) {
        String ids = request.require("msg_ids");
        messages(server.requireUser(request), ids).forEach(message -> message.read = true);
        return Reply.json(Json.obj("msg_id", ids, "contents", List.of()));
    }

    private Reply delete(Request request) {
        String ids = request.require("msg_id");
        box.messages.removeAll(messages(server.requireUser(request), ids));
        return Reply.json(Json.obj("msg_id", ids));
    }

    private Reply empty(Request request) {
        UserRecord user = server.requireUser(request);
        int before = box.messages.size();
        box.messages.removeIf(message -> message.userId.equals(user.id));
        return Reply.json(Json.obj("count", before - box.messages.size()));
    }

    /** Grants a message's rewards once, signed as the client checks: MD5 of secret + id + pairs. */
    private Reply claimReward(Request request) {
        MessageBox.Message message = messages(server.requireUser(request), request.require("msg_id")).get(0);
        if (message.rewards.isEmpty()) {
            throw new ApiError(30102, "the message carries no reward");
        }
        if (message.claimed) {
            throw new ApiError(30103, "reward already claimed");
        }
        message.claimed = true;
        message.read = true;
        List<Object> contents = new ArrayList<>();
        StringBuilder signed = new StringBuilder(box.rewardSigningSecret != null ? box.rewardSigningSecret : server.appSecret).append(message.id);
        for (String[] reward : message.rewards) {
            contents.add(Json.obj("type_id", reward[0], "value", reward[1]));
            signed.append(contents.size() > 1 ? "%26" : "").append(reward[0]).append("%3D").append(reward[1]);
        }
        return Reply.json(Json.obj("msg_id", String.valueOf(message.id), "contents", contents,
                "signature", BackendServer.md5(signed.toString())));
    }

    /** Marks a promotion message clicked and answers the promoted game. */
    private Reply promotion(Request request) {
        MessageBox.Message message = messages(server.requireUser(request), request.require("msg_id")).get(0);
        if (message.game == null) {
            throw new ApiError(30104, "the message is no promotion");
        }
        message.clicked = true;
        Map<String, Object> game = message.game.toJson(server.baseUrl());
        return Reply.json(Json.obj("title", message.game.name(), "description", message.game.description(),
                "icon_url", game.get("icon_url"), "download_url", game.get("download_url"), "screenshots", List.of()));
    }

    /** The newest topics, the newest with pictures, and the store's games. */
    private Reply mainPage(Request request) {
        List<Object> topics = new ArrayList<>();
        List<Object> pictured = new ArrayList<>();
        for (Community.Post topic : store.community.topics()) {
            if (topics.size() < 5) {
                topics.add(topic.toJson(store));
            }
            if (!topic.images.isEmpty() && pictured.size() < 5) {
                pictured.add(topic.toJson(store));
            }
        }
        return Reply.json(Json.obj("topics", topics, "topic_images", pictured, "games", games()));
    }

    /** What others did since time: replies to the user's topics, likes of their topics and replies. */
    private Reply state(Request request) {
        UserRecord user = server.requireUser(request);
        int since = request.intParam("time", 0);
        int topicReplies = 0;
        int topicLikes = 0;
        int replyLikes = 0;
        for (Community.Post post : store.community.posts.values()) {
            int likes = (int) post.likes.entrySet().stream()
                    .filter(like -> !like.getKey().equals(user.id) && like.getValue() >= since).count();
            if (post.topicId == 0 && post.authorId.equals(user.id)) {
                topicLikes += likes;
            } else if (post.topicId != 0 && post.authorId.equals(user.id)) {
                replyLikes += likes;
            } else if (post.topicId != 0 && post.createTime >= since
                    && store.community.posts.get(post.topicId).authorId.equals(user.id)) {
                topicReplies++;
            }
        }
        return Reply.json(Json.obj("topic_reply_count", topicReplies, "topic_like_count", topicLikes,
                "reply_like_count", replyLikes, "time", Store.now()));
    }

    /** A user's first reported share earns a reward; later ones do not. */
    private Reply shared(Request request) {
        boolean first = box.shared.add(server.requireUser(request).id);
        return Reply.json(Json.obj("game_id", BackendServer.GAME_ID, "has_reward", first ? 1 : 0));
    }

    private Reply startup(Request request) {
        return Reply.json(Json.obj("count", box.startups.merge(String.valueOf(request.param("device_id")), 1, Integer::sum)));
    }
}
