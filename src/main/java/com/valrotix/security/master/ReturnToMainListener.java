/*
 * Takes any activity back to MainActivity. It records an internal transition, starts MainActivity,
 * and then finishes the calling activity, so Back does not lead to it again.
 */
package com.valrotix.security.master;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valrotix.security.master.metrics.ActivityMetrics;

class ReturnToMainListener implements View.OnClickListener {
    final Activity activity;

    ReturnToMainListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityMetrics.setInternalTransition(true, this.activity);
        this.activity.startActivity(new Intent(this.activity, MainActivity.class));
        this.activity.finish();
    }
}
