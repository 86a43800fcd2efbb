package com.appache.appacheads;

/**
 * Stand-in for the Appache ads listener, which can't be had here.
 */
public interface AppAcheAdsListener {
    void onFailed();

    void onAdLoaded();

    void onAdClosed();
}
