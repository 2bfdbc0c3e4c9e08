/*
 * Single-method callback; the success flag says whether result or error is the one to read.
 */
package com.lanvotec.net;

/**
 * Receives a request's outcome on the main thread: the result on success, the error otherwise.
 */
public interface RequestCallback
{
    void onComplete(NetRequest request, boolean success, Object result, Object error);
}
