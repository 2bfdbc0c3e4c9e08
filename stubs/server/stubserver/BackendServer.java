// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// Routes each path to a handler, checks the app key and the request signature, answers JSON.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class BackendServer {
    static final int GAME_ID = 101;
    static final int GAME_GROUP_ID = 1;
    static final String APP_NAME = "Demo Game";
    /** The topic categories base info names; their ids are 1, 2, ... in this order. */
    static final List<String> TOPIC_CATEGORIES = List.of("General", "Guides");

    final String appKey;
    final String appSecret;
    public final Store store = new Store();
    /** Paths (no leading slash) to handlers; requests to these are checked for app key and signature. */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Path prefixes to handlers that take no app key or signature: plain files (avatars), the game's app server. */
    private final Map<String, Handler> fileRoutes = new LinkedHashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final String sessionState = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private volatile boolean enabled = true;
    private HttpServer server;
    private String baseUrl;

    public BackendServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        route("game/general/baseinfo", this::baseInfo);
        new AccountEndpoints(this).register();
        new LeaderboardEndpoints(this).register();
        new FriendEndpoints(this).register();
        new MessageEndpoints(this).register();
        new TopicEndpoints(this).register();
    }

    public String start() throws IOException {
        return start(0);
    }

    synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void expireTokens() {
        store.expireTokens();
    }

    public int hits(String path) {
        synchronized (hits) {
            return hits.getOrDefault(path, 0);
        }
    }

    public static void main(String[] args) throws Exception {
        String key = args.length > 0 ? args[0] : "demo-key";
        String secret = args.length > 1 ? args[1] : "demo-secret";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        System.out.println(new BackendServer(key, secret).start(port));
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void fileRoute(String prefix, Handler handler) {
        fileRoutes.put(prefix, handler);
    }

    String baseUrl() {
        return baseUrl;
    }

    /** The user the request's user_token belongs to; missing or expired is error 150101. */
    UserRecord requireUser(Request request) {
        UserRecord user = store.userForToken(request.param("user_token"));
        if (user == null) {
            throw new ApiError(150101, "user token expired");
        }
        return user;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            synchronized (hits) {
                hits.merge(path, 1, Integer::sum);
            }
            reply = dispatch(exchange, path, body);
        } catch (ApiError e) {
            reply = Reply.error(200, e.code, e.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.error(200, 10500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange, String path, byte[] body) {
        String method = exchange.getRequestMethod().toUpperCase();
        Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), body);
        for (Map.Entry<String, Handler> entry : fileRoutes.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                synchronized (store) {
                    return entry.getValue().handle(request);
                }
            }
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            return Reply.error(200, 10404, "no such endpoint");
        }
        if (!appKey.equals(request.param("app_key"))) {
            throw new ApiError(10001, "unknown app key");
        }
        String signature = request.param("signature");
        if (method.equals("POST") || signature != null) {
            if (signature == null || !signature.equalsIgnoreCase(sign(request.params))) {
                throw new ApiError(10002, "bad signature");
            }
        }
        synchronized (store) {
            return handler.handle(request);
        }
    }

    /** MD5 of the secret + the sorted "name%3Dvalue" pairs joined by "%26", without s_s and signature. */
    String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder(appSecret);
        boolean first = true;
        for (String name : new TreeSet<>(params.keySet())) {
            if (name.equals("s_s") || name.equals("signature")) {
                continue;
            }
            text.append(first ? "" : "%26").append(name).append("%3D").append(params.get(name));
            first = false;
        }
        return md5(text.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply baseInfo(Request request) {
        List<Object> categories = new ArrayList<>();
        for (int i = 0; i < TOPIC_CATEGORIES.size(); i++) {
            categories.add(Json.obj("id", i + 1, "name", TOPIC_CATEGORIES.get(i)));
        }
        return Reply.json(Json.obj(
                "enabled", enabled ? "on" : "off",
                "s_s", sessionState,
                "app_info", Json.obj(
                        "game_id", GAME_ID,
                        "game_groupid", GAME_GROUP_ID,
                        "app_name", APP_NAME,
                        "app_icon_url", baseUrl + "img/icon.png",
                        "app_download_url", baseUrl + "download"),
                "store_config", Json.obj("display_storetrigger_in",
                        Json.obj("mainpage", "on", "discussion", "on", "userpage", "on", "profile", "on")),
                "topic_config", Json.obj("category_list", categories),
                "thirdparty_keys", Json.obj(
                        "analytics_elmetia", "ae-" + md5("analytics-sdk:" + appKey).substring(0, 16),
                        "analytics_game", "ag-" + md5("analytics-game:" + appKey).substring(0, 16))));
    }
}
