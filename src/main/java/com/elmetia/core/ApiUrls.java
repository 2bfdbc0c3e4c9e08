/*
 * Builds an endpoint URL by plain concatenation, adding no slash between the base URL and path.
 */
package com.elmetia.core;

/**
 * Endpoint URLs: the server's base URL, which the game gives at start, plus the path.
 */
public class ApiUrls {
    public static String buildUrl(String path) {
        return ActivityHolder.getBaseUrl() + path;
    }
}
