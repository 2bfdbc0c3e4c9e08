/*
 * Exposes a string id through which list code can match items.
 */
package com.elmetia.core;

/**
 * A model with an id, by which lists tell their items apart.
 */
public interface Identifiable {
    String getId();
}
