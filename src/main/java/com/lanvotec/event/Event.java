/*
 * Immutable name with a settable data field; matches compares names exactly, case included.
 */
package com.lanvotec.event;

/**
 * A named notification with optional data.
 */
public class Event
{
    public final String name;

    public Object data;

    public Event(String name) {
        this.name = name;
    }

    public boolean matches(String name) {
        return this.name.equals(name);
    }
}
