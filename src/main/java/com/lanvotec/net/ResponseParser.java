/*
 * One-method interface; it also gets the request, so parsing may differ per request.
 */
package com.lanvotec.net;

/**
 * Turns the response body into an object; null when there is nothing to parse.
 */
public interface ResponseParser
{
    Object parse(NetRequest request, NetResponse response);
}
