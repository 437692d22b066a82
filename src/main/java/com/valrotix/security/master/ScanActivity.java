/*
 * Runs an installed-app scan as soon as the screen is created and shows its progress on a
 * three-ring circular meter and text counters. It then passes the blacklisted apps and total cache
 * size to ScanResultsActivity. onCreate loads the ads, binds the views, refreshes the stored
 * protection status and starts PackageCacheManager with this activity as its CleanerListener, so
 * progress and results come back through the callback methods. The scanning flag is set in
 * onScanStarted and cleared in onStatsReady or on back press, and it decides whether the meter
 * moves. onStatsReady records the new status and last scan time, then shows a loaded interstitial
 * or calls openResults directly.
 */
package com.valrotix.security.master;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.circularcounter.CircularCounter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valrotix.security.master.prefs.AntivirusState;
import com.valrotix.security.master.adapter.AppsListItem;
import com.valrotix.security.master.helper.CleanerListener;
import com.valrotix.security.master.helper.PackageCacheManager;
import com.valrotix.security.master.metrics.ActivityMetrics;

import java.util.ArrayList;

public class ScanActivity extends Activity implements CleanerListener {
    /**
     * ScanResultsActivity reads the blacklist and the cache size under these two keys, so changing
     * a value here changes what it receives.
     */
    public static String BLACK_APPS_LIST_KEY = "AV_BLACK_APPS_LIST";
    public static String APPS_CACHE_KEY = "AV_APPS_CACHE";
    /**
     * Intent extra read in trackScreenView and compared case-insensitively with the two origin
     * values below, to send a second screen hit naming where the user came from.
     */
    public static String ORIGIN_KEY = "ORIGIN";
    public static String SCAN_NOTIF_ORIGIN = "SCAN_NOTIF";
    public static String APP_INSTALLED_NOTIF_ORIGIN = "APP_INSTALLED_NOTIF";

    private CircularCounter meter;
    private String[] colorValues;
    private PackageCacheManager appScanner = null;
    /**
     * Starts empty and is replaced by the scanner's list in onStatsReady; openResults filters
     * whatever list is current, so calling it earlier passes an empty blacklist.
     */
    private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>();
    /**
     * Package-visible flag set in onScanStarted and cleared in onStatsReady and onBackPressed;
     * updateMeter draws nothing while it is false.
     */
    boolean scanning = false;
    long cacheSize;

    private TextView scanElementText;
    private TextView appsScannedText;
    private TextView cacheTotalText;
    private TextView threatsText;
    private LinearLayout rootLayout;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusDesc;
    private InterstitialAd interstitialAd;
    /**
     * Set on each user interaction and passed to ActivityMetrics on pause; it stays 0 until the
     * user first touches the screen.
     */
    long lastInteractionTime = 0L;

    private AntivirusState statusStore;

    // Meter is updated only while a scan is running
    private void updateMeter(int progress, int matches) {
        // The float casts keep integer division from turning every value below total into 0; for
        // example progress 30 of 120 gives 0.25 * 100 = 25, so the rings are set to 25, 50 and 75.
        int status = Math.round((float) progress / (float) matches * 100);
        // Errors from the meter are swallowed so that a drawing failure does not stop the rest of
        // onPackageScanned from updating the text views.
        try {
            if(meter != null && scanning) {
                meter.setValues(status, status * 2, status * 3);
            }
        } catch(Throwable e) {
            // ignored
        }
    }

    private void trackScreenView() {
        statusStore = AntivirusState.getInstance(this);
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.analytics_tracking_id));
        String screenName = "ScanActivity screen";
        // The first-visit check is keyed by the simple class name, and only the first visit gets
        // the "First Time " prefix on the screen name.
        if (statusStore.isFirstVisit(ScanActivity.class.getSimpleName())) {
            screenName = "First Time " + screenName;
        }
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
        Bundle b = getIntent().getExtras();
        // The empty default covers both a missing extras bundle and a missing key, so the
        // equalsIgnoreCase calls below always have a string to work on.
        String origin = "";
        if(b != null) {
            origin = b.getString(ORIGIN_KEY, "");
        }
        if(origin.equalsIgnoreCase(SCAN_NOTIF_ORIGIN)) {
            t.setScreenName(SCAN_NOTIF_ORIGIN);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
        else if(origin.equalsIgnoreCase(APP_INSTALLED_NOTIF_ORIGIN)) {
            t.setScreenName(APP_INSTALLED_NOTIF_ORIGIN);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Copies only the items whose isBlacklisted() is true into a new list, then sends that list
     * and the given cache size as extras under the shared keys; it marks the move as an internal
     * transition first so ActivityMetrics can tell it apart from leaving the app.
     */
    final void openResults(long cache) {
        ActivityMetrics.setInternalTransition(true, this);
        Intent i = new Intent().setClass(getBaseContext(), ScanResultsActivity.class);

        ArrayList<AppsListItem> blacklistItems = new ArrayList<AppsListItem>();
        for(int j = 0; j < this.appsList.size(); j++) {
            AppsListItem appsListItem = this.appsList.get(j);
            if(appsListItem.isBlacklisted()) {
                blacklistItems.add(appsListItem);
            }
        }

        i.putParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_KEY, blacklistItems);
        i.putExtra(ScanActivity.APPS_CACHE_KEY, cache);
        startActivity(i);
        // Finishing removes the scan screen from the back stack, so pressing back on the results
        // screen does not return to a finished scan.
        finish();
    }

    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.scan_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new ScanAdLeaveListener(this));
    }

    private void initViews() {
        rootLayout = findViewById(R.id.scan_layout);
        statusIcon = findViewById(R.id.iv_status);
        statusTitle = findViewById(R.id.tv_status_title);
        statusDesc = findViewById(R.id.tv_status_desc);

        // An outdated scan downgrades the status to warning unless an error is stored: OK plus
        // outdated becomes WARNING, while ERROR plus outdated stays ERROR until a later scan finds
        // no threats.
        if(statusStore.isScanOutdated() && !"STATUS_ERROR".equals(statusStore.getStatus())) {
            statusStore.setStatus("STATUS_WARNING");
        }
        // Must run after the four status views above are looked up, because updateStatusView
        // writes to all of them.
        updateStatusView();

        // The colour array needs at least four entries: indices 0 to 2 colour the three rings and
        // index 3 the background, and each entry must be a format that Color.parseColor accepts.
        colorValues = getResources().getStringArray(R.array.colors);
        meter = findViewById(R.id.meter);
        meter.setFirstWidth(getResources().getDimension(R.dimen.first)).setFirstColor(Color.parseColor(colorValues[0]))
                .setSecondWidth(getResources().getDimension(R.dimen.second)).setSecondColor(Color.parseColor(colorValues[1]))
                .setThirdWidth(getResources().getDimension(R.dimen.third)).setThirdColor(Color.parseColor(colorValues[2]))
                .setBackgroundColor(Color.parseColor(colorValues[3]));
        meter.setOnClickListener(new ScanButtonListener(this));

        scanElementText = findViewById(R.id.tv_scanelement);
        appsScannedText = findViewById(R.id.tv_appsscannedof);
        cacheTotalText = findViewById(R.id.tv_appscachetotal);
        threatsText = findViewById(R.id.tv_threats);

        // Placeholder values shown until the first onPackageScanned callback replaces them.
        scanElementText.setText("");
        appsScannedText.setText("-- / --");
        cacheTotalText.setText("--");
        threatsText.setText("0");
    }

    final void startScan() {
        // The scanner comes from getInstance with this activity's package manager, and the
        // listener is set before startScan, so the callbacks of this scan go to this activity.
        this.appScanner = PackageCacheManager.getInstance(this.getPackageManager(), this);
        this.appScanner.setListener(this);
        this.appScanner.startScan();
    }

    private void updateStatusView() {
        // Any status other than OK or WARNING, including ERROR, takes the threat look in the final
        // else branch.
        String currStatus = statusStore.getStatus();
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources r = getResources();

        if(currStatus.equals("STATUS_OK")) {
            rootLayout.setBackgroundDrawable(r.getDrawable(R.drawable.bg_normal));
            statusIcon.setImageDrawable(r.getDrawable(R.drawable.ic_status_ok));
            statusTitle.setText(r.getString(R.string.status_ok));
            statusDesc.setText(r.getString(R.string.no_threats_found));
        }
        else if(currStatus.equals("STATUS_WARNING")) {
            rootLayout.setBackgroundDrawable(r.getDrawable(R.drawable.bg_warning));
            statusIcon.setImageDrawable(r.getDrawable(R.drawable.ic_status_warning));
            statusTitle.setText(r.getString(R.string.status_warning));
            // In the warning state, if the app has been scanned and the scan is not outdated, the
            // description keeps whatever text it already had.
            if(statusStore.isNeverScanned()) {
                statusDesc.setText(r.getString(R.string.never_scanned));
            }
            else if(statusStore.isScanOutdated()) {
                statusDesc.setText(r.getString(R.string.long_time_since_last_scan));
            }
        }
        else {
            rootLayout.setBackgroundDrawable(r.getDrawable(R.drawable.bg_error));
            statusIcon.setImageDrawable(r.getDrawable(R.drawable.ic_status_threat));
            statusTitle.setText(r.getString(R.string.status_threat));
            statusDesc.setText(r.getString(R.string.status_threats_found));
        }
    }

    private void loadInterstitial() {
        // The interstitial is requested as the screen is created so that it has the length of the
        // scan to load; onStatsReady only checks isLoaded and never waits for it.
        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.admob_interstitial_id));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest request = adRequestBuilder.build();
        ActivityMetrics.onInterstitialRequested(this);
        this.interstitialAd.loadAd(request);
        this.interstitialAd.setAdListener(new ScanAdListener(this));
    }

    @Override
    public void onCleanStart() { }

    @Override
    public void onScanStarted(int packageCount) {
        this.scanning = true;
    }

    @Override
    public void onPackageScanned(int progress, int total, String packageName, long cacheSize, int threatsFound) {
        // The meter uses progress and total directly, and it moves only if onScanStarted has
        // already set scanning.
        updateMeter(progress, total);
        this.scanElementText.setText(packageName);
        this.appsScannedText.setText(Integer.toString(progress) + " / " + Integer.toString(total));
        // Bytes are converted to whole megabytes by truncation: 15,728,640 bytes gives 15 MB.
        // Above 10 MB the text turns orange, and nothing in this class sets it back during the
        // scan.
        int cacheSizeMB = (int) (cacheSize / 1024 / 1024);
        this.cacheTotalText.setText(Integer.toString(cacheSizeMB) + " MB");
        if(cacheSizeMB > 10) {
            this.cacheTotalText.setTextColor(getResources().getColor(R.color.textorangecolor));
        }
        // The threat count is written only when it is positive; otherwise it keeps the "0"
        // placeholder from initViews, and once it turns red it stays red.
        if(threatsFound > 0) {
            this.threatsText.setTextColor(getResources().getColor(R.color.textlightredcolor));
            this.threatsText.setText(Integer.toString(threatsFound));
        }
    }

    @Override
    public void onCacheCleared(long released) {
        Toast.makeText(this, getString(R.string.cache_cleaned) + " (" + Formatter.formatShortFileSize(this, released) + ")", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatsReady(ArrayList<AppsListItem> list, long cacheSize, int threatsFound) {
        // The stored list is the one openResults filters. The status becomes ERROR if any threat
        // was found and OK otherwise, which also clears an earlier WARNING.
        this.appsList = list;
        this.scanElementText.setText("");
        this.cacheSize = cacheSize;
        if(threatsFound > 0) {
            statusStore.setStatus("STATUS_ERROR");
        } else {
            statusStore.setStatus("STATUS_OK");
        }
        this.scanning = false;
        // When an interstitial is ready it is shown and openResults is not called from this
        // method; otherwise the results screen opens at once.
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
            ActivityMetrics.onInterstitialShown(System.currentTimeMillis(), this);
        } else {
            openResults(cacheSize);
        }
        // This runs after openResults has called finish(), because finish only schedules the
        // teardown and does not stop this method.
        statusStore.setLastScanTime(System.currentTimeMillis());
    }

    @Override
    public void onBackPressed() {
        // The scanner tasks are cancelled after the default back handling; appScanner is set by
        // startScan in onCreate, so it exists by the time back can be pressed.
        super.onBackPressed();
        this.scanning = false;
        appScanner.cancelTasks();
        ActivityMetrics.onActivityBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.onActivityCreated(this);
        setContentView(R.layout.activity_scan);
        // statusStore must be set before initViews, which reads and may rewrite the stored status;
        // setContentView must come before the banner and view lookups.
        statusStore = AntivirusState.getInstance(this);
        loadBannerAd();
        loadInterstitial();
        initViews();
        trackScreenView();
        // On a new instance scanning is still false, so a scan starts each time the activity is
        // created.
        if(!scanning) {
            startScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityMetrics.onActivityPaused(this, this.lastInteractionTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMetrics.onActivityResumed(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.lastInteractionTime = System.currentTimeMillis();
    }
}
