package com.valrotix.security.master;

import android.view.View;

class StartScanResultsListener implements View.OnClickListener {
    final ScanResultsActivity activity;

    StartScanResultsListener(ScanResultsActivity scanResultsActivity) {
        this.activity = scanResultsActivity;
    }

    @Override
    public void onClick(View view) {
        // Taps during a running scan are ignored, so only one scan runs at a time.
        if (!this.activity.scanning) {
            this.activity.appScanner.freeStorage(this.activity.cacheSize);
        }
    }
}
