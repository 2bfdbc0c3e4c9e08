/*
 * Adds w and h query parameters to a URL, joined with "&" if it already has a "?"; for example,
 * a.jpg at 100 by 80 becomes a.jpg?w=100&h=80.
 */
package com.elmetia.tools;

/**
 * Picture URLs that ask the server for a given size.
 */
public class ImageUrlUtils {
    public static String getThumbnailUrl(String url, int width, int height) {
        return url + (url.indexOf('?') == -1 ? "?" : "&") + "w=" + width + "&h=" + height;
    }
}
