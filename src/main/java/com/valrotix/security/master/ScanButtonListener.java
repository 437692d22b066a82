/*
 * Starts a scan on ScanActivity when tapped, but only while the activity's scanning flag is false,
 * so taps during a scan are ignored.
 */
package com.valrotix.security.master;

import android.view.View;

class ScanButtonListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanButtonListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onClick(View view) {
        if (!this.activity.scanning) {
            this.activity.startScan();
        }
    }
}
