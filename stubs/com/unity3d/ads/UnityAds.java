package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for Unity Ads, which can't be had here: a video is ready once initialized, unless a test
 * set fill to false, and showing it ends at once.
 */
public class UnityAds {
    public static boolean fill = true;
    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, Object listener) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return initialized && fill;
    }

    public static void show(Activity activity) {
    }
}
