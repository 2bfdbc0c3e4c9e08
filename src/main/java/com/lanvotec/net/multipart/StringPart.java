/*
 * A multipart field holding text: the value is encoded to UTF-8 once, in the constructor, so the
 * length reported and the bytes written always come from the same array.
 */
package com.lanvotec.net.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text field, sent as UTF-8.
 */
public class StringPart extends MultipartPart
{
    private final byte[] data;

    public StringPart(String name, String value) {
        super(name);
        // A null value throws NullPointerException here.
        data = value.getBytes(Charset.forName("utf-8"));
    }

    @Override
    protected String getFileName() {
        return null;
    }

    @Override
    protected String getPartContentType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    protected long getDataLength() {
        return data.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(data);
    }
}
