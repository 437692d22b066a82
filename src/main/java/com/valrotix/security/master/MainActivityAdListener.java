/*
 * Forwards the main screen's interstitial ad events to ActivityMetrics. Closing the ad and leaving
 * the app through it are each sent as an ads event labelled with MainActivity's class name.
 */
package com.valrotix.security.master;

import com.google.android.gms.ads.AdListener;
import com.valrotix.security.master.metrics.ActivityMetrics;

class MainActivityAdListener extends AdListener {
    final MainActivity activity;

    MainActivityAdListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdClosed() {
        ActivityMetrics.trackInterstitialClosed(this.activity);
    }

    @Override
    public void onAdLeftApplication() {
        ActivityMetrics.trackInterstitialClick(this.activity);
    }
}
