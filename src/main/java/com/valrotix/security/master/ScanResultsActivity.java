/*
 * Shows the results of an app scan: the blacklisted apps and cache size received from
 * ScanActivity, plus a panel for vulnerabilities not yet fixed. It also lets the user clear the
 * cache through PackageCacheManager. onCreate reads the extras, reloads each app's icon and drops
 * apps that are no longer installed, then builds the views, sets the vulnerability panel and wires
 * the back button. Of the CleanerListener callbacks, only onCleanStart and onCacheCleared act
 * here, swapping the delete-cache row and a progress wheel while cleaning is true. The
 * vulnerability panel is checked again on every resume.
 */
package com.valrotix.security.master;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valrotix.security.master.prefs.AntivirusState;
import com.valrotix.security.master.adapter.AppsListAdapter;
import com.valrotix.security.master.adapter.AppsListItem;
import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.db.Vulnerability;
import com.valrotix.security.master.helper.CleanerListener;
import com.valrotix.security.master.helper.PackageCacheManager;
import com.valrotix.security.master.helper.ProgressWheel;
import com.valrotix.security.master.metrics.ActivityMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanResultsActivity extends Activity implements CleanerListener {
    private ListView appsListView;
    /**
     * Stays null when there are no blacklisted apps, since setupViews creates it only for a
     * non-empty list.
     */
    AppsListAdapter appsAdapter = null;
    AntivirusState statusStore;
    /**
     * Cache size in bytes from the intent extra; it defaults to 0 when the extra is missing.
     */
    long cacheSize;
    private LinearLayout vulnerabilitiesLayout;
    private TextView noThreatsText;
    private TextView cacheTotalText;
    private LinearLayout deleteCacheLayout;
    private ImageView deleteCacheIcon;
    private ImageView vulnsInfoIcon;
    private LinearLayout vulnsLayout;
    private ProgressWheel progressWheel;
    /**
     * True between onCleanStart and onCacheCleared.
     */
    boolean cleaning;
    PackageCacheManager appScanner;

    private void setupViews(ArrayList<AppsListItem> blacklistedAppsList) {
        vulnerabilitiesLayout = findViewById(R.id.vulnerabilities_layout);
        // updateStatusView needs vulnerabilitiesLayout, so the lookup on the line above must come
        // first.
        updateStatusView();
        appsListView = findViewById(R.id.blackappsList);

        noThreatsText = findViewById(R.id.tv_nothreats);
        cacheTotalText = findViewById(R.id.tv_totalcache);
        deleteCacheIcon = findViewById(R.id.iv_deletecache);
        vulnsInfoIcon = findViewById(R.id.iv_vulnsinfo);
        vulnsLayout = findViewById(R.id.ll_scanresultsvulns);
        LinearLayout vulnsLayoutClick = findViewById(R.id.ll_vulns);

        // The panel starts hidden; updateVulnerabilities decides whether to show it, in onCreate
        // and again in onResume.
        vulnsLayout.setVisibility(View.GONE);

        // Only attaches this activity as the scanner's listener so that cache-clearing callbacks
        // arrive here; no scan is started.
        attachAppScanner();

        deleteCacheLayout = findViewById(R.id.ll_deletecache);
        deleteCacheLayout.setOnClickListener(new DeleteCacheClickListener(this));

        vulnsLayout.setVisibility(View.GONE);

        // Bytes are truncated to whole megabytes: 5,242,880 bytes shows "5 MB", and anything under
        // 1 MB shows "0 MB".
        int sizeMB = (int) (cacheSize / 1024 / 1024);
        this.cacheTotalText.setText(Integer.toString(sizeMB) + " MB");

        vulnsLayoutClick.setOnClickListener(new ResultsOpenVulnsListener(this));

        vulnsLayout.setOnClickListener(new ResultsOpenVulnsButtonListener(this));

        vulnsInfoIcon.setOnClickListener(new ResultsOpenVulnsItemListener(this));

        // An empty list shows the no-threats text instead of the list view. Otherwise an adapter
        // is created, observed, attached, filled with the sorted apps, and the status background
        // is redrawn.
        if(blacklistedAppsList.size() == 0) {
            appsListView.setVisibility(View.GONE);
            noThreatsText.setVisibility(View.VISIBLE);
        } else {
            noThreatsText.setVisibility(View.GONE);
            appsListView.setVisibility(View.VISIBLE);
            this.appsAdapter = new AppsListAdapter(this);
            appsAdapter.registerDataSetObserver(new ScanResultsDataObserver(this));
            appsListView.setAdapter(this.appsAdapter);

            sortApps(blacklistedAppsList);
            updateStatusView();
        }

        // onCleanStart and onCacheCleared use this wheel, so it must be looked up before any cache
        // clearing begins.
        progressWheel = findViewById(R.id.progress_wheel);
    }

    private void trackScreenView() {
        AntivirusState statusStore = AntivirusState.getInstance(this);
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.analytics_tracking_id));
        String screenName = "ScanResultActivity screen";
        if (statusStore.isFirstVisit(ScanResultsActivity.class.getSimpleName())) {
            screenName = "First Time " + screenName;
        }
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void sortApps(ArrayList<AppsListItem> appList) {
        // The passed list is sorted in place with the name comparator and then handed to the
        // adapter, so the adapter holds the sorted order.
        Collections.sort(appList, new AppsListNameComparator(this));
        this.appsAdapter.setItems(appList);
    }

    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.scanresults_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new ScanResultsAdListener(this));
    }

    private void attachAppScanner() {
        this.appScanner = PackageCacheManager.getInstance(this.getPackageManager(), this);
        this.appScanner.setListener(this);
    }

    /**
     * Only recolours the vulnerabilities panel, using the same three-way rule as the scan screens:
     * OK is normal, WARNING is warning, and anything else is error.
     */
    final void updateStatusView() {
        String currStatus = statusStore.getStatus();
        vulnerabilitiesLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources r = getResources();
        if(currStatus.equals("STATUS_OK")) {
            vulnerabilitiesLayout.setBackgroundDrawable(r.getDrawable(R.drawable.bg_normal));
        }
        else if(currStatus.equals("STATUS_WARNING")) {
            vulnerabilitiesLayout.setBackgroundDrawable(r.getDrawable(R.drawable.bg_warning));
        }
        else {
            vulnerabilitiesLayout.setBackgroundDrawable(r.getDrawable(R.drawable.bg_error));
        }
    }

    private boolean updateVulnerabilities() {

        ArrayList<Vulnerability> vulnerabilities = new ArrayList<Vulnerability>();

        // Get Vulnerabilities List
        List<Vulnerability> vulnerabilitiesList =
                BlacklistStorage.readRecords(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);

        // Counts every record and the records whose id is marked fixed. For example, 5 records
        // with 3 fixed show the panel and return false; with 0 records both counts are 0, so the
        // panel is hidden and the method returns true.
        int fixedCount = 0;
        int totalVulnCount = 0;
        boolean allVulnsFixed = false;
        // Count the vulnerabilities that are already fixed
        for (int i=0; i < vulnerabilitiesList.size(); i++) {

            Vulnerability currVulnerability = vulnerabilitiesList.get(i);
            totalVulnCount++;
            String vulnId = currVulnerability.getId();
            if (AntivirusState.isVulnerabilityFixed(this, vulnId)) {
                fixedCount++;
            }
        }

        if (totalVulnCount == fixedCount) {
            this.vulnsLayout.setVisibility(View.GONE);
            allVulnsFixed = true;
        } else {
            this.vulnsLayout.setVisibility(View.VISIBLE);
        }

        return allVulnsFixed;
    }

    private void setupBackButton() {
        vulnerabilitiesLayout = findViewById(R.id.vulnerabilities_layout);
        Button backButton = findViewById(R.id.btn_back);
        // Gives the back button text a gray shadow of radius 5 with no offset.
        backButton.setShadowLayer(5, 0f, 0f, Color.parseColor("#A8A8A8"));
        backButton.setOnClickListener(new ScanResultsBackClickListener(this));
    }

    @Override
    public void onCleanStart() {
        // The delete-cache row is replaced by a spinning wheel, so the clear action cannot be
        // tapped again while a clean is running.
        this.cleaning = true;
        deleteCacheLayout.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
    }

    @Override
    public void onScanStarted(int packageCount) { }

    @Override
    public void onPackageScanned(int progress, int total, String packageName, long cacheSize, int threatsFound) { }

    @Override
    public void onCacheCleared(long released) {
        // After clearing, the row comes back without its delete icon and shows the cache-cleaned
        // message at size 16 in place of the megabyte figure.
        this.progressWheel.setVisibility(View.GONE);
        deleteCacheLayout.setVisibility(View.VISIBLE);
        deleteCacheIcon.setVisibility(View.GONE);
        cacheTotalText.setTextSize(16);
        cacheTotalText.setText(getResources().getString(R.string.cache_is_cleaned));
        this.progressWheel.stopSpinning();
        this.cleaning = false;
    }

    @Override
    public void onStatsReady(ArrayList<AppsListItem> list, long cacheSize, int threatsFound) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.onActivityCreated(this);
        setContentView(R.layout.activity_sresults);

        statusStore = AntivirusState.getInstance(this);

        // The list comes from ScanActivity.openResults and holds only items that were blacklisted
        // at scan time.
        ArrayList<AppsListItem> blacklistedAppsList = getIntent().getParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_KEY);
        cacheSize = getIntent().getLongExtra(ScanActivity.APPS_CACHE_KEY, 0);

        // Reload the app icons
        ArrayList<AppsListItem> reloadedAppList = new ArrayList<>();
        // Each icon is fetched again from the package manager. Apps uninstalled since the scan
        // throw NameNotFoundException and are left out, so setupViews and its empty-list check see
        // only installed apps.
        for(int i = 0; i < blacklistedAppsList.size(); i++) {
            AppsListItem appItem = blacklistedAppsList.get(i);
            try {
                appItem.setIcon(this.getPackageManager().getApplicationIcon(appItem.getPackageName()));
                reloadedAppList.add(appItem);
            } catch (PackageManager.NameNotFoundException e) {
                // Apps that are no longer installed are skipped
            }
        }
        loadBannerAd();
        trackScreenView();
        setupViews(reloadedAppList);
        // Must run after setupViews, because it changes vulnsLayout, which setupViews looks up.
        updateVulnerabilities();
        setupBackButton();
    }

    @Override
    protected void onResume() {
        // Checking again on every resume lets vulnerabilities marked fixed while this screen was
        // in the background hide the panel.
        updateVulnerabilities();
        super.onResume();
    }
}
