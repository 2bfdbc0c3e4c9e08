/*
 * Holds the page badges as bits of one static int shared by all callers; setFlag sets or clears
 * the given bits and isFlagSet tests them, both under the class lock.
 */
package com.elmetia.core;

/**
 * The badges the pages show, as flags: 1 new messages, 8 new on the player's topics, 16 new likes.
 */
public class PageFlags {
    private static int flags;

    public static synchronized void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public static synchronized boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }
}
