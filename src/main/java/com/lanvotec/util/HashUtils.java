/*
 * Each of the 16 digest bytes becomes two hex digits, giving 32 characters in all.
 */
package com.lanvotec.util;

import java.security.MessageDigest;

/**
 * The digest request and reward signatures use: lowercase hex MD5 of the UTF-8 text.
 */
public class HashUtils
{
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask maps a negative byte into 0 to 255, so -1 becomes 255 and prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null text also ends up here, wrapped as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
