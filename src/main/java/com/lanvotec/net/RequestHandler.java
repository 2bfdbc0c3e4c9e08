/*
 * One-method hook for answering a request without the network; null means no answer.
 */
package com.lanvotec.net;

/**
 * Asked by the dispatcher before the network: a non-null response answers the request.
 */
public interface RequestHandler
{
    NetResponse fetch(NetRequest request);
}
