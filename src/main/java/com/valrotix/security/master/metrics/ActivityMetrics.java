package com.valrotix.security.master.metrics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valrotix.security.master.R;
import com.valrotix.security.master.prefs.AntivirusState;

/**
 * Reports launches, screen changes, pauses and ad events as analytics events, through the same
 * tracker the screens send their screen hits to.
 */
public class ActivityMetrics {
    // Set just before the app opens another of its own screens, so that the pause that follows
    // is a screen change and not the user leaving the app.
    private static boolean internalTransition = false;

    private static Tracker tracker(Activity activity) {
        return GoogleAnalytics.getInstance(activity).newTracker(activity.getString(R.string.analytics_tracking_id));
    }

    private static void send(Activity activity, String category, String action, long value) {
        tracker(activity).send(new HitBuilders.EventBuilder(category, action)
                .setLabel(activity.getClass().getSimpleName()).setValue(value).build());
    }

    /**
     * Sends the screen hit, named "First Time ..." on the first visit of that activity.
     */
    public static void trackScreenView(Activity activity, String screenName) {
        if (AntivirusState.getInstance(activity).isFirstVisit(activity.getClass().getSimpleName())) {
            screenName = "First Time " + screenName;
        }
        Tracker t = tracker(activity);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void setInternalTransition(boolean internal, Activity activity) {
        internalTransition = internal;
    }

    public static void onActivityCreated(Activity activity) {
        send(activity, "activity", "launch", 0);
    }

    public static void onActivityResumed(Activity activity) {
        send(activity, "activity", "resume", 0);
    }

    /**
     * A pause after setInternalTransition is a screen change; any other pause is the user
     * leaving the app, reported with the time of the last interaction.
     */
    public static void onActivityPaused(Activity activity, long lastInteractionTime) {
        if (internalTransition) {
            internalTransition = false;
            send(activity, "activity", "screen_change", 0);
        } else {
            send(activity, "activity", "leave_app", lastInteractionTime);
        }
    }

    /**
     * Back returns to the app's previous screen, so the pause that follows is a screen change.
     */
    public static void onActivityBackPressed(Activity activity) {
        internalTransition = true;
        send(activity, "activity", "back", 0);
    }

    public static void onInterstitialRequested(Activity activity) {
        send(activity, "ads", "interstitial_requested", 0);
    }

    public static void onInterstitialShown(long time, Activity activity) {
        send(activity, "ads", "interstitial_shown", time);
    }

    public static void trackInterstitialClosed(Activity activity) {
        send(activity, "ads", "interstitial_closed", 0);
    }

    public static void trackInterstitialClick(Activity activity) {
        send(activity, "ads", "interstitial_click", 0);
    }

    public static void trackBannerClick(Activity activity) {
        send(activity, "ads", "banner_click", 0);
    }
}
