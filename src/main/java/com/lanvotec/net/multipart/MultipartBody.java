/*
 * HttpEntity that writes each non-null part and then the closing boundary line. The content length
 * is computed from the same pieces that writeTo emits, so both must skip the same parts.
 */
package com.lanvotec.net.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body; its content type carries the boundary. Null parts, left by
 * files that could not be read, are skipped.
 */
public class MultipartBody extends AbstractHttpEntity
{
    private final MultipartPart[] parts;

    /**
     * Each body gets a fresh random boundary, with the UUID's hyphens removed.
     */
    private final String boundary = "----ElmeTiaBoundary" + UUID.randomUUID().toString().replace("-", "");

    public MultipartBody(MultipartPart[] parts) {
        this.parts = parts;
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isRepeatable() {
        // writeTo can run again: byte parts rewrite their array and file parts reopen their file.
        return true;
    }

    @Override
    public long getContentLength() {
        try {
            long length = 0;
            for (MultipartPart part : parts) {
                if (part != null) {
                    length += part.length(boundary);
                }
            }
            // The closing line is ASCII, so its character count equals its UTF-8 byte count.
            return length + ("--" + boundary + "--\r\n").length();
        } catch (IOException e) {
            // -1 reports the length as unknown.
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        // Builds the whole body in memory, file contents included.
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (MultipartPart part : parts) {
            if (part != null) {
                part.writeTo(out, boundary);
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
