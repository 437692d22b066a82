/*
 * Click listener tied to a ScanFilesActivity whose onClick ignores both the tap and the stored
 * activity.
 */
package com.valrotix.security.master;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final ScanFilesActivity activity;

    NoOpClickListener(ScanFilesActivity scanFilesActivity) {
        this.activity = scanFilesActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
