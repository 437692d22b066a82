/*
 * Reports a banner click to ActivityMetrics when ScanActivity's ad sends the user out of the app.
 */
package com.valrotix.security.master;

import com.google.android.gms.ads.AdListener;
import com.valrotix.security.master.metrics.ActivityMetrics;

class ScanAdLeaveListener extends AdListener {
    final ScanActivity activity;

    ScanAdLeaveListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onAdLeftApplication() {
        ActivityMetrics.trackBannerClick(this.activity);
    }
}
