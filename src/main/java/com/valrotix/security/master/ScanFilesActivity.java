/*
 * Runs a junk-file scan through JunkScanner while the screen is open, showing running counts and
 * the current path beside a spinning progress wheel. When the scan ends, a results panel replaces
 * the progress panel. onCreate binds the views, refreshes the stored protection status, loads the
 * banner and interstitial ads, and starts the scan with this activity as ScanListener. The
 * callbacks onScanStart, onScanProgress and onScanFinished drive the views and the scanning flag.
 * On finish, a loaded interstitial is shown; otherwise showResults reveals the results and the
 * back button at once, and pressing back cancels the scanner.
 */
package com.valrotix.security.master;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valrotix.security.master.prefs.AntivirusState;
import com.valrotix.security.master.helper.FileScanResult;
import com.valrotix.security.master.helper.JunkScanner;
import com.valrotix.security.master.helper.ProgressWheel;
import com.valrotix.security.master.helper.ScanListener;
import com.valrotix.security.master.helper.ScanProgress;
import com.valrotix.security.master.metrics.ActivityMetrics;

public class ScanFilesActivity extends Activity implements ScanListener {
    public static String BLACK_APPS_LIST_KEY = "AV_BLACK_APPS_LIST";
    public static String APPS_CACHE_KEY = "AV_APPS_CACHE";

    private ProgressWheel progressWheel;
    private JunkScanner fileScanner = null;
    /**
     * Set true in onScanStart and false in onScanFinished or on back press.
     */
    private boolean scanning = false;

    private TextView elementText;
    private TextView appsScannedText;
    private TextView threatsText;
    private LinearLayout rootLayout;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusDesc;
    private InterstitialAd interstitialAd;
    private LinearLayout progressLayout;
    private LinearLayout resultsLayout;
    private ImageView backButton;
    /**
     * Updated on each user interaction and passed to ActivityMetrics on pause; it stays 0 until
     * the first touch.
     */
    long lastInteractionTime = 0L;

    private AntivirusState statusStore;

    private void trackScreenView() {
        AntivirusState store = AntivirusState.getInstance(this);
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.analytics_tracking_id));
        // The first-visit check is keyed by this class's simple name, and only the first visit
        // gets the "First Time " prefix.
        String screenName = "ScanFilesResultActivity screen";
        if (store.isFirstVisit(ScanFilesActivity.class.getSimpleName())) {
            screenName = "First Time " + screenName;
        }
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void loadBannerAd() {
        // The banner is loaded after setContentView because it is looked up from the inflated
        // layout; the emulator and one fixed device are registered as test devices.
        AdView mAdView = findViewById(R.id.scan_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new ScanFilesAdLeaveListener(this));
    }

    private void initViews() {
        this.rootLayout = findViewById(R.id.scan_layout);
        this.statusIcon = findViewById(R.id.iv_status);
        this.statusTitle = findViewById(R.id.tv_status_title);
        this.statusDesc = findViewById(R.id.tv_status_desc);
        this.progressLayout = findViewById(R.id.ll_progresswheel);
        this.resultsLayout = findViewById(R.id.ll_results);
        this.backButton = findViewById(R.id.iv_btnback);
        // The back button gets its handler here but stays hidden until showResults makes it
        // visible.
        this.backButton.setOnClickListener(new ReturnToMainListener(this));

        // Uses the same rule as the app scan: an outdated scan turns any status except ERROR into
        // WARNING before the status view is drawn.
        if(statusStore.isScanOutdated() && !"STATUS_ERROR".equals(statusStore.getStatus())) {
            statusStore.setStatus("STATUS_WARNING");
        }
        updateStatusView();

        this.progressWheel = findViewById(R.id.pw_spinner);
        progressWheel.setOnClickListener(new NoOpClickListener(this));
        this.elementText = findViewById(R.id.tv_scanelement);
        this.appsScannedText = findViewById(R.id.tv_appsscannedof);
        this.threatsText = findViewById(R.id.tv_threats);

        // All three counters start at "0"; during the scan, elementText later shows a path instead
        // of a number.
        elementText.setText("0");
        appsScannedText.setText("0");
        threatsText.setText("0");
    }

    private void startFileScan() {
        this.fileScanner = JunkScanner.getInstance(this);
        // The listener is set before startScan so that this activity receives the scan's start,
        // progress and finish callbacks.
        fileScanner.setListener(this);
        fileScanner.startScan();
    }

    /**
     * Package-visible so that code outside this class can reveal the results; it hides the
     * progress panel and shows the results panel and the back button.
     */
    final void showResults() {
        progressLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    private void updateStatusView() {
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
        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.admob_interstitial_id));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest request = adRequestBuilder.build();
        ActivityMetrics.onInterstitialRequested(this);
        this.interstitialAd.loadAd(request);
        this.interstitialAd.setAdListener(new ScanFilesAdListener(this));
    }

    @Override
    public void onScanStart() {
        this.scanning = true;
        // Hiding the back button and results panel leaves only the progress panel on screen until
        // the scan ends.
        this.backButton.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
    }

    @Override
    public void onScanFinished(FileScanResult scanResult) {
        this.scanning = false;
        // The success flag only chooses what goes to the debug log: the file list on success or
        // the error on failure. The counts below are shown in both cases.
        if(scanResult.success) {
            Log.d("FILESCAN", "file: " + scanResult.files.toString());
        }
        else {
            Log.d("FILESCAN", "ERROR SCANNING " + scanResult.error);
        }

        String numFounds = Integer.toString(scanResult.foundCount);
        // After the scan, appsScannedText shows foundCount, replacing the running scanned count
        // written during progress.
        this.appsScannedText.setText(numFounds);
        this.elementText.setText("");
        this.progressWheel.stopSpinning();

        // When an interstitial is ready it is shown and showResults is not called from this
        // method; otherwise the results panel appears at once.
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
            ActivityMetrics.onInterstitialShown(System.currentTimeMillis(), this);
        } else {
            showResults();
        }
    }

    @Override
    public void onScanProgress(ScanProgress progress) {
        // The path is refreshed only when the scanned count is a multiple of 16 (0, 16, 32 and so
        // on), so at count 37 the path from count 32 is still shown. Both counters below update on
        // every callback.
        if(progress.scannedCount % 16 == 0) {
            this.elementText.setText(progress.currentPath);
        }
        String proStr = Integer.toString(progress.scannedCount);
        String threatsStr = Integer.toString(progress.junkCount);
        this.appsScannedText.setText(proStr);
        this.threatsText.setText(threatsStr);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.scanning = false;
        // fileScanner is assigned by startFileScan in onCreate, so it is set before back can be
        // pressed.
        this.fileScanner.cancel();
        ActivityMetrics.onActivityBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.onActivityCreated(this);
        setContentView(R.layout.activity_scanfiles);
        // statusStore must be set before initViews, which reads and may rewrite the stored status.
        statusStore = AntivirusState.getInstance(this);
        loadBannerAd();
        loadInterstitial();
        initViews();
        trackScreenView();
        // On a new instance scanning is still false, so a file scan starts each time the activity
        // is created.
        if(!scanning) {
            startFileScan();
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
        this.lastInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }
}
