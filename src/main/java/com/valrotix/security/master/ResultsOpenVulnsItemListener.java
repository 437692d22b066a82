/*
 * Gives an item on ScanResultsActivity the same action as the results button. It records an
 * internal transition with ActivityMetrics and then starts VulnerabilitiesActivity, leaving the
 * results screen open beneath it.
 */
package com.valrotix.security.master;

import android.content.Intent;
import android.view.View;

import com.valrotix.security.master.metrics.ActivityMetrics;

class ResultsOpenVulnsItemListener implements View.OnClickListener {
    final ScanResultsActivity activity;

    ResultsOpenVulnsItemListener(ScanResultsActivity scanResultsActivity) {
        this.activity = scanResultsActivity;
    }

    @Override
    public void onClick(View view) {
        // Every tap starts VulnerabilitiesActivity. Unlike MainActivity's listeners, there is no
        // isOpeningScreen check.
        ActivityMetrics.setInternalTransition(true, this.activity);
        this.activity.startActivity(new Intent(this.activity, VulnerabilitiesActivity.class));
    }
}
