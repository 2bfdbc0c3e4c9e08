package com.elmetia.core;

/**
 * The unread marks the pages show as badges, as bits: 1 new messages, 8 topics, 16 likes.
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
