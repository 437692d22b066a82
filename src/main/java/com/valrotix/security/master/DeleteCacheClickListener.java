package com.valrotix.security.master;

import android.view.View;

class DeleteCacheClickListener implements View.OnClickListener {
    final ScanResultsActivity activity;

    DeleteCacheClickListener(ScanResultsActivity scanResultsActivity) {
        this.activity = scanResultsActivity;
    }

    @Override
    public void onClick(View view) {
        // Taps while the cache is being freed are ignored, so only one clean runs at a time.
        if (!this.activity.cleaning) {
            this.activity.appScanner.freeStorage(this.activity.cacheSize);
        }
    }
}
