package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest, which can't be had here. The test devices are taken and not used.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
