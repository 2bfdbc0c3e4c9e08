// Stand-in for the SDK's backend server, for tests and the example; in memory, loopback only.
// One endpoint: does the work for a parsed request; may throw ApiError.
package stubserver;

interface Handler {
    Reply handle(Request request);
}
