/*
 * Three hooks: one success test and two builders, one for each outcome's callback object.
 */
package com.lanvotec.net;

/**
 * Judges a parsed response and builds what the callbacks receive.
 */
public interface ResultHandler
{
    boolean isSuccessful(NetRequest request, NetResponse response, Object parsedResult);

    Object buildResult(NetRequest request, NetResponse response, Object parsedResult);

    Object buildError(NetRequest request, NetResponse response, Object parsedResult);
}
