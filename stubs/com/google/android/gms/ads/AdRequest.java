package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: no ad service is reached from here, so a request
 * only carries its test devices.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
