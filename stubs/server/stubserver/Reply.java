// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// What a handler answers: an HTTP status, a content type and the body bytes.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(Map<String, Object> object) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(object).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, int code, String text) {
        Reply reply = json(Json.obj("error_code", code, "error", text));
        return new Reply(status, reply.contentType, reply.body);
    }
}
