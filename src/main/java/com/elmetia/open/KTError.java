/*
 * Carries an error to the game. failureReason starts null and toString leaves it out, e.g. new
 * KTError(500, "x") prints KTError(500, x).
 */
package com.elmetia.open;

/**
 * A failed request: the server's error code, a message for the user, and the server's own text.
 */
public class KTError {
    public int code;
    public String description;
    public String failureReason;

    public KTError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "KTError(" + code + ", " + description + ")";
    }
}
