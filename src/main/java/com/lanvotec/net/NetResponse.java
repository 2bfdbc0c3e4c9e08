/*
 * Holds a response's raw body bytes; null when none was set.
 */
package com.lanvotec.net;

public class NetResponse
{

    private byte[] body;

    public NetResponse() {

    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

}
