/*
 * Stores the game's feature bits statically; setFeatures replaces all of them at once.
 */
package com.elmetia.open;

/**
 * Optional features the game turns on, as bits: 65536 lets the player change the nickname in the
 * account settings.
 */
public class LanvotecFeatureManager {
    private static long features;

    public static void setFeatures(long bits) {
        features = bits;
    }

    public static boolean hasFeature(long feature) {
        // All bits must be set: with features 65536 | 1, hasFeature(65536) is true, and
        // hasFeature(0) is always true.
        return (features & feature) == feature;
    }
}
