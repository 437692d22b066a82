/*
 * Starts VulnerabilitiesActivity from MainActivity. It follows the same guard as the other Open
 * listeners: it checks and sets isOpeningScreen, records an internal transition with
 * ActivityMetrics, and then calls startActivity.
 */
package com.valrotix.security.master;

import android.content.Intent;
import android.view.View;

import com.valrotix.security.master.metrics.ActivityMetrics;

class OpenVulnerabilitiesListener implements View.OnClickListener {
    final MainActivity activity;

    OpenVulnerabilitiesListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (!this.activity.isOpeningScreen) {
            this.activity.isOpeningScreen = true;
            ActivityMetrics.setInternalTransition(true, this.activity);
            this.activity.startActivity(new Intent(this.activity, VulnerabilitiesActivity.class));
        }
    }
}
