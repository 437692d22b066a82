/*
 * Every getInstance call builds a new wrapper around the same private preferences file of the
 * application context, so all instances and the static helpers share one store and keep no copy of
 * their own. Instance methods cover status, scan history and first visits, while static helpers
 * read and write rating, fixed vulnerabilities and the definitions version. Writes use apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.valrotix.security.master.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrotix.security.master.R;

/**
 * The app's state, kept in SharedPreferences: protection status, scan history, screens visited,
 * rating, fixed vulnerabilities and the virus definitions version.
 */
public class AntivirusState {
    private static final String PREFS_NAME = "antivirus_state";
    /**
     * Returned until saveDefinitionsVersion stores a version.
     */
    private static final String DEFAULT_DEFINITIONS_VERSION = "1.0";
    // A scan older than the scan reminder's default interval of 3 days is outdated.
    private static final long SCAN_OUTDATED_MILLIS = 3L * 24 * 60 * 60 * 1000;

    private final SharedPreferences prefs;

    private AntivirusState(Context context) {
        prefs = preferences(context);
    }

    private static SharedPreferences preferences(Context context) {
        // Goes through the application context, so every caller reaches the same file whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AntivirusState getInstance(Context context) {
        return new AntivirusState(context);
    }

    public String getStatus() {
        // STATUS_WARNING until a status is stored; the scan tests expect STATUS_OK or STATUS_ERROR
        // after a scan.
        return prefs.getString("status", "STATUS_WARNING");
    }

    public void setStatus(String status) {
        prefs.edit().putString("status", status).apply();
    }

    public boolean isNeverScanned() {
        return prefs.getBoolean("never_scanned", true);
    }

    public void setNeverScanned(boolean neverScanned) {
        prefs.edit().putBoolean("never_scanned", neverScanned).apply();
    }

    public long getLastScanTime() {
        // 0 means never scanned.
        return prefs.getLong("last_scan_time", 0);
    }

    public void setLastScanTime(long time) {
        prefs.edit().putLong("last_scan_time", time).apply();
    }

    public boolean isScanOutdated() {
        // With 0 stored, the difference is the whole current epoch time, far above 259,200,000 ms
        // (3 × 24 × 60 × 60 × 1000), so a device that was never scanned is outdated.
        return System.currentTimeMillis() - getLastScanTime() > SCAN_OUTDATED_MILLIS;
    }

    /**
     * True the first time it is asked for a screen name, false from then on.
     */
    public boolean isFirstVisit(String screenName) {
        // One key per screen name, so each activity class has its own flag.
        String key = "visited_" + screenName;
        boolean first = !prefs.getBoolean(key, false);
        // Written on every call, even when already true, so only the first call for a name returns
        // true.
        prefs.edit().putBoolean(key, true).apply();
        return first;
    }

    public static boolean isRated(Context context) {
        return preferences(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, Boolean rated) {
        preferences(context).edit().putBoolean("rated", rated).apply();
    }

    public static boolean isVulnerabilityFixed(Context context, String id) {
        // Stored as fixed_ plus the record id; an id never set reads as not fixed.
        return preferences(context).getBoolean("fixed_" + id, false);
    }

    public static void setVulnerabilityFixed(Context context, String id) {
        preferences(context).edit().putBoolean("fixed_" + id, true).apply();
    }

    public static String getDefinitionsVersion(Context context) {
        return preferences(context).getString("definitions_version", DEFAULT_DEFINITIONS_VERSION);
    }

    public static void saveDefinitionsVersion(Context context, String version) {
        preferences(context).edit().putString("definitions_version", version).apply();
    }

    public static String getDatabaseInfo(Context context) {
        // The virus_database string, a space, then the version, which is 1.0 before any update is
        // saved.
        return context.getString(R.string.virus_database) + " " + getDefinitionsVersion(context);
    }

    /**
     * seconds may be fractional. For example, 3600 needs at least 3,600,000 ms since the last
     * scan. With no scan recorded, any interval shorter than the time since the epoch counts as
     * elapsed.
     */
    public static boolean isIntervalElapsed(float seconds, Context context) {
        long sinceLastScan = System.currentTimeMillis() - getInstance(context).getLastScanTime();
        return sinceLastScan >= seconds * 1000;
    }
}
