/*
 * Reports a tap on the results screen's ad that leaves the app as a banner_click event, labelled
 * with the activity's class name.
 */
package com.valrotix.security.master;

import com.google.android.gms.ads.AdListener;
import com.valrotix.security.master.metrics.ActivityMetrics;

class ScanResultsAdListener extends AdListener {
    final ScanResultsActivity activity;

    ScanResultsAdListener(ScanResultsActivity scanResultsActivity) {
        this.activity = scanResultsActivity;
    }

    @Override
    public void onAdLeftApplication() {
        ActivityMetrics.trackBannerClick(this.activity);
    }
}
