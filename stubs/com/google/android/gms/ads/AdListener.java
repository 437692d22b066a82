package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener. The stand-in ads never load, so none of these is
 * called by them.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
