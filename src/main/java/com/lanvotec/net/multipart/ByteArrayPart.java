/*
 * Plain holder whose fields are package-private for FilePart; the array is kept as passed, not
 * copied.
 */
package com.lanvotec.net.multipart;

/**
 * Bytes held in memory under a file name, the source of a file part that has no file on disk.
 */
public class ByteArrayPart
{
    final String fileName;

    final byte[] data;

    public ByteArrayPart(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }
}
