/*
 * Implemented by models such as Message, whose parse fills its fields in place.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A model filled from JSON; keyPath, when given, names the object inside json to read.
 */
public interface BaseModel {
    void parse(JSONObject json, String keyPath);
}
