/*
 * MultipartPart backed by exactly one source, a file or a ByteArrayPart, set by whichever
 * constructor ran. Every override checks file first and falls back to the bytes.
 */
package com.lanvotec.net.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file upload, read from a file on disk or from bytes in memory.
 */
public class FilePart extends MultipartPart
{
    private File file;

    private ByteArrayPart bytes;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        // Missing paths and directories both throw, so the file field only ever holds a regular
        // file.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    public FilePart(String name, ByteArrayPart bytes) {
        super(name);
        this.bytes = bytes;
    }

    @Override
    protected String getFileName() {
        return file != null ? file.getName() : bytes.fileName;
    }

    @Override
    protected String getPartContentType() {
        return "application/octet-stream";
    }

    @Override
    protected long getDataLength() {
        // The file length is read when the body length is computed, separately from the bytes
        // written later.
        return file != null ? file.length() : bytes.data.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        if (file == null) {
            out.write(bytes.data);
            return;
        }
        // The file is opened anew on each write, copied in 4096-byte chunks, and closed in finally
        // even if a write fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
