/*
 * Listens to ScanFilesActivity's interstitial ad; onAdLoaded does nothing. When the ad is closed,
 * it logs the close and calls showResults, so the results appear only after the ad is dismissed.
 * Clicks that leave the app are tracked.
 */
package com.valrotix.security.master;

import com.google.android.gms.ads.AdListener;
import com.valrotix.security.master.metrics.ActivityMetrics;

class ScanFilesAdListener extends AdListener {
    final ScanFilesActivity activity;

    @Override
    public void onAdLoaded() {
    }

    ScanFilesAdListener(ScanFilesActivity scanFilesActivity) {
        this.activity = scanFilesActivity;
    }

    @Override
    public void onAdClosed() {
        ActivityMetrics.trackInterstitialClosed(this.activity);
        this.activity.showResults();
    }

    @Override
    public void onAdLeftApplication() {
        ActivityMetrics.trackInterstitialClick(this.activity);
    }
}
