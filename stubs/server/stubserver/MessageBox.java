// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// The operators' side of the message box: messages (some with rewards) sent to users, the store's
// catalogue of other games, reported shares and game startups.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageBox {
    /** A game of the store's catalogue; its icon and download addresses are under the server's. */
    public record Game(String id, String name, String description) {
        Map<String, Object> toJson(String baseUrl) {
            return Json.obj("id", id, "name", name, "description", description,
                    "icon_url", baseUrl + "img/game-" + id + ".png", "download_url", baseUrl + "download/" + id);
        }
    }

    /** One message in one user's box. */
    static final class Message {
        final int id;
        final String userId;
        final String type;
        final String title;
        final String content;
        /** Reward type id, value pairs in the order they are granted; empty for none. */
        final List<String[]> rewards = new ArrayList<>();
        final long createTime = Store.now();
        /** The promoted game, for promotion messages. */
        Game game;
        boolean read;
        boolean claimed;
        boolean clicked;

        Message(int id, String userId, String type, String title, String content) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.title = title;
            this.content = content;
        }

        Map<String, Object> toJson(String baseUrl) {
            Map<String, Object> game = this.game == null ? Json.obj() : this.game.toJson(baseUrl);
            return Json.obj("msg_id", String.valueOf(id), "type", type, "create_time", createTime,
                    "title", title, "content", content,
                    "download_url", game.getOrDefault("download_url", ""), "icon_url", game.getOrDefault("icon_url", ""),
                    "alert_level", 0, "status", read ? "1" : "0", "clicked", clicked ? 1 : 0,
                    "button_title", this.game != null ? "Download" : rewards.isEmpty() ? "" : claimed ? "Claimed" : "Claim");
        }
    }

    private final Store store;
    /** Every user's messages, oldest first (ids ascending). */
    final List<Message> messages = new ArrayList<>();
    public final List<Game> catalogue = new ArrayList<>(List.of(
            new Game("201", "Tile Tower", "Stack the tiles as high as you dare."),
            new Game("202", "Harbour Run", "Race the tugboats across the bay.")));
    /** Ids of users who have reported a share. */
    final Set<String> shared = new HashSet<>();
    /** Startups reported, by device id. */
    public final Map<String, Integer> startups = new HashMap<>();
    private int nextId = 1;
    /** When set, rewards are signed with this instead of the app secret: a forged answer, for tests. */
    public String rewardSigningSecret;

    MessageBox(Store store) {
        this.store = store;
    }

    /**
     * Sends a message to one user, or to every user when userId is null; rewards are type id,
     * value pairs ("gold", "100", "gem", "2"), granted once when claimed.
     */
    public void send(String userId, String title, String content, String... rewards) {
        synchronized (store) {
            for (String id : recipients(userId)) {
                Message message = add(id, rewards.length > 0 ? "reward" : "text", title, content);
                for (int i = 0; i + 1 < rewards.length; i += 2) {
                    message.rewards.add(new String[] { rewards[i], rewards[i + 1] });
                }
            }
        }
    }

    /** Sends a promotion of a catalogue game to one user, or to every user when userId is null. */
    public void sendPromotion(String userId, String gameId) {
        synchronized (store) {
            Game game = catalogue.stream().filter(g -> g.id().equals(gameId)).findFirst().orElseThrow();
            for (String id : recipients(userId)) {
                add(id, "promotion", game.name(), game.description()).game = game;
            }
        }
    }

    private List<String> recipients(String userId) {
        return userId != null ? List.of(userId) : new ArrayList<>(store.users.keySet());
    }

    private Message add(String userId, String type, String title, String content) {
        Message message = new Message(nextId++, userId, type, title, content);
        messages.add(message);
        return message;
    }

    /** The user's messages, newest first. */
    List<Message> of(String userId) {
        List<Message> box = new ArrayList<>();
        for (Message message : messages) {
            if (message.userId.equals(userId)) {
                box.add(0, message);
            }
        }
        return box;
    }
}
