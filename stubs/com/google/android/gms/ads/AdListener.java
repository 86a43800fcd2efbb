package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener, which can't be had here: the callbacks the app overrides.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
