/*
 * Shows the preference screen built from the preferences XML and reports its launch, screen view,
 * pauses and resumes to ActivityMetrics.
 */
package com.valrotix.security.master;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valrotix.security.master.metrics.ActivityMetrics;

/**
 * Edits the preferences that InstallServiceReceiver and UpdateNotificationService read:
 * pref_installCheck, pref_notification and pref_notificationInterval.
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * Wall-clock time of the last touch or key in milliseconds, or 0 until one happens.
     */
    long lastInteractionTime = 0L;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.onActivityCreated(this);
        // addPreferencesFromResource is deprecated on PreferenceActivity, which is why onCreate
        // carries the suppression.
        addPreferencesFromResource(R.xml.preferences);
        ActivityMetrics.trackScreenView(this, "SettingsActivity screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        // leave_app sends this time as its value when the pause is not a screen change.
        ActivityMetrics.onActivityPaused(this, this.lastInteractionTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMetrics.onActivityResumed(this);
    }

    @Override
    public void onUserInteraction() {
        this.lastInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }
}
