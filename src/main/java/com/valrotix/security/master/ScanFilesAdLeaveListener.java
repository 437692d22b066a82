/*
 * Reports a banner click to ActivityMetrics whenever ScanFilesActivity's ad takes the user out of
 * the app.
 */
package com.valrotix.security.master;

import com.google.android.gms.ads.AdListener;
import com.valrotix.security.master.metrics.ActivityMetrics;

class ScanFilesAdLeaveListener extends AdListener {
    final ScanFilesActivity activity;

    ScanFilesAdLeaveListener(ScanFilesActivity scanFilesActivity) {
        this.activity = scanFilesActivity;
    }

    @Override
    public void onAdLeftApplication() {
        ActivityMetrics.trackBannerClick(this.activity);
    }
}
