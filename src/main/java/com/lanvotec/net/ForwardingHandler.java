/*
 * Passes each fetch through to the wrapped RequestHandler, returning null when it holds none; as a
 * ResponseObserver it takes no action on responses.
 */
package com.lanvotec.net;

class ForwardingHandler
    implements
    RequestHandler,
    ResponseObserver
{

    private RequestHandler delegate;

    public ForwardingHandler(RequestHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public NetResponse fetch(NetRequest request) {
        return delegate != null ? delegate.fetch(request) : null;
    }

    @Override
    public void onResponse(NetRequest request, NetResponse response, Object parsedResult, boolean success, Object result, Object error) {
        // do nothing
    }
}
