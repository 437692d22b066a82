/*
 * Listens to ScanActivity's interstitial ad; onAdLoaded does nothing. Closing the ad moves the
 * flow on: after logging the close, it calls openResults with the activity's cacheSize. Clicks
 * that leave the app are tracked separately.
 */
package com.valrotix.security.master;

import com.google.android.gms.ads.AdListener;
import com.valrotix.security.master.metrics.ActivityMetrics;

class ScanAdListener extends AdListener {
    final ScanActivity activity;

    @Override
    public void onAdLoaded() {
    }

    ScanAdListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onAdClosed() {
        ActivityMetrics.trackInterstitialClosed(this.activity);
        this.activity.openResults(this.activity.cacheSize);
    }

    @Override
    public void onAdLeftApplication() {
        ActivityMetrics.trackInterstitialClick(this.activity);
    }
}
