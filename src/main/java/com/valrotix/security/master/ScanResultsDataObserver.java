package com.valrotix.security.master;

import android.database.DataSetObserver;

class ScanResultsDataObserver extends DataSetObserver {
    final ScanResultsActivity activity;

    ScanResultsDataObserver(ScanResultsActivity scanResultsActivity) {
        this.activity = scanResultsActivity;
    }

    @Override
    public void onChanged() {
        // The listed apps changed, so the status look is drawn again.
        this.activity.updateStatusView();
    }
}
