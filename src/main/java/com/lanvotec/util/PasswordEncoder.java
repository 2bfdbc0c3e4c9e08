/*
 * Delegates to HashUtils.hash, so the encoded form is 32 lowercase hex digits.
 */
package com.lanvotec.util;

/**
 * Passwords never travel in plain text: the server receives and keeps their digest.
 */
public class PasswordEncoder
{
    public static String encode(String password) {
        return HashUtils.hash(password);
    }
}
