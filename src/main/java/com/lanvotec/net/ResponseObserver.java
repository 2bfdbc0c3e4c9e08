/*
 * Single-method listener that gets the raw response, the parsed body and the final outcome in one
 * call.
 */
package com.lanvotec.net;

/**
 * Told of every outcome before the request's callbacks are.
 */
public interface ResponseObserver
{
    void onResponse(NetRequest request, NetResponse response, Object parsedResult, boolean success, Object result, Object error);
}
