// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// An error answer: thrown by a handler, written as {"error_code": code, "error": text}.
package stubserver;

final class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String text) {
        super(text);
        this.code = code;
    }
}
