/*
 * Base for form-data parts. Subclasses supply the file name, content type, data length and data,
 * and this class frames them with the boundary header and a trailing CRLF.
 */
package com.lanvotec.net.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One part of a multipart/form-data body: its header lines, then its data, then a line break.
 */
public abstract class MultipartPart
{
    static final byte[] CRLF = { '\r', '\n' };

    private final String name;

    protected MultipartPart(String name) {
        this.name = name;
    }

    /** Null for a plain field; a file name makes the part a file upload. */
    protected abstract String getFileName();

    protected abstract String getPartContentType();

    protected abstract long getDataLength();

    protected abstract void writeData(OutputStream out) throws IOException;

    private byte[] header(String boundary) throws UnsupportedEncodingException {
        String fileName = getFileName();
        String header = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"" + name + "\"" + (fileName != null ? "; filename=\"" + fileName + "\"" : "") + "\r\n" + "Content-Type: "
            + getPartContentType() + "\r\n\r\n";
        // The header is encoded as UTF-8, so length() counts non-ASCII names by their encoded
        // size.
        return header.getBytes("utf-8");
    }

    long length(String boundary) throws UnsupportedEncodingException {
        // Must equal what writeTo emits: the header bytes, then getDataLength, then 2 for the
        // CRLF. For example, a 100-byte header and 10 data bytes give 112.
        return header(boundary).length + getDataLength() + CRLF.length;
    }

    void writeTo(OutputStream out, String boundary) throws IOException {
        out.write(header(boundary));
        writeData(out);
        out.write(CRLF);
    }
}
