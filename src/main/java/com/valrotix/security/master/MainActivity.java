/*
 * Runs the antivirus home screen. On creation it makes sure the blacklist and vulnerability data
 * files exist in app storage, binds and paints the status views, and builds the floating menu and
 * check button. It also reports a screen view, loads an interstitial ad and schedules a daily
 * broadcast to UpdateNotificationReceiver. The scan status is a string kept in the AntivirusState
 * store. bindViews may rewrite it to warning before painting, and lastStatus remembers what was
 * painted, so refreshStatus on each resume repaints only when another screen has changed the
 * stored status. Menu entries open the scan, vulnerability and settings screens, flagging each as
 * an internal transition for ActivityMetrics first.
 */
package com.valrotix.security.master;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feedback.FeedbackDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.valrotix.security.master.av.receivers.UpdateNotificationReceiver;
import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.db.DataHelper;
import com.valrotix.security.master.metrics.ActivityMetrics;
import com.valrotix.security.master.prefs.AntivirusState;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	DataHelper dataHelper;
	static int dbUpdateDelay = 5000;
	
	/**
	 * Picks the database button background in bindViews: 0, the initial value, gives db_update and
	 * any other value gives db_not_updated.
	 */
	int dbStatus = 0;
	private LinearLayout mainLayout;
	private ImageView statusIcon;
	private TextView statusTitle;
	private TextView statusDesc;
	private TextView lastScanText;
	TextView virusDbText;
	private AntivirusState statusStore;
	private ImageView animatedCheckImage;
	private Animation scanAnimation;
	private ImageView checkIcon;
	/**
	 * The status string last painted. onCreate sets it to "STATUS_OK" before bindViews so that
	 * refreshStatus always has a non-null value to compare against.
	 */
	private String lastStatus;
	private ImageView menuButton;

	boolean isOpeningScreen;
	Boolean isOnline = false;
	InterstitialAd interstitialAd;
	
	/**
	 * Wall-clock milliseconds of the most recent user touch, handed to ActivityMetrics on pause;
	 * it stays 0 if the user has not interacted since creation.
	 */
	long lastInteractionTime = 0;
	
	/**
	 * Builds a request that marks the emulator and one device as test devices, records the request
	 * with ActivityMetrics, starts the load and then attaches MainActivityAdListener with this
	 * activity.
	 */
	private void setupInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
		
		AdRequest.Builder builder = new AdRequest.Builder();
		
		//Important if you're testing your ads
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		builder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
		
		AdRequest adRequest = builder.build();
		ActivityMetrics.onInterstitialRequested(this);
		
		interstitialAd.loadAd(adRequest);
		
		interstitialAd.setAdListener(new MainActivityAdListener(this));
	}
	
	/**
	 * Creates the overflow button at position 2 with four 100 by 100 pixel sub-buttons fanned on a
	 * radius_medium arc; each click listener receives this activity.
	 */
	private void setupFloatingMenu(){
        ImageView actionIcon = new ImageView(this);
        actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_dark));
        final FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setPosition(2)
                .setContentView(actionIcon)
                .build();
        
        // One builder is reused: each setContentView replaces the content before the next build,
        // so every sub-button gets its own icon.
        SubActionButton.Builder subActionItemBuilder = new SubActionButton.Builder(this);
        
        ImageView searchIcon = new ImageView(this);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_search48));
        SubActionButton searchButton = subActionItemBuilder.setContentView(searchIcon).build();
        searchButton.setLayoutParams(new FrameLayout.LayoutParams(100,100));
        
        ImageView vulnIcon = new ImageView(this);
        vulnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_vulne48));
        SubActionButton vulnButton = subActionItemBuilder.setContentView(vulnIcon).build();
        vulnButton.setLayoutParams(new FrameLayout.LayoutParams(100,100));
        
        ImageView rateIcon = new ImageView(this);
        rateIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_star48));
        SubActionButton rateButton = subActionItemBuilder.setContentView(rateIcon).build();
        rateButton.setLayoutParams(new FrameLayout.LayoutParams(100,100));
        
        ImageView settingsIcon = new ImageView(this);
        settingsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_settings48));
        SubActionButton settingsButton = subActionItemBuilder.setContentView(settingsIcon).build();
        settingsButton.setLayoutParams(new FrameLayout.LayoutParams(100,100));
        
        // The angles from -180 to -270 sweep a quarter circle, and the sub-buttons are spread
        // across it in the order they are added.
        FloatingActionMenu menu = new FloatingActionMenu.Builder(this)
                                    .addSubActionView(searchButton)
                                    .addSubActionView(vulnButton)
                                    .addSubActionView(rateButton)
                                    .addSubActionView(settingsButton)
                                    .setStartAngle(-180)
                                    .setEndAngle(-270)
                                    .setRadius(getResources().getDimensionPixelSize(R.dimen.radius_medium))
                                    .attachTo(actionButton)
                                    .build();

        searchButton.setOnClickListener(new OpenScanFilesListener(this));
        vulnButton.setOnClickListener(new OpenVulnerabilitiesListener(this));
        // Unlike the others, the feedback listener also gets the menu object.
        rateButton.setOnClickListener(new EmailFeedbackListener(this, menu));
        settingsButton.setOnClickListener(new OpenSettingsListener(this));
        
	}

	/**
	 * Needs setContentView done and statusStore set, because it reads views and the stored status;
	 * onCreate keeps that order.
	 */
	private void bindViews(){
		mainLayout = findViewById( R.id.main_layout );
		statusIcon = findViewById( R.id.iv_status);
		statusTitle = findViewById(R.id.tv_status_title);
		statusDesc = findViewById(R.id.tv_status_desc);
		checkIcon = findViewById(R.id.img_check);
		lastScanText = findViewById(R.id.tv_lastscan);
		virusDbText = findViewById(R.id.tv_virusdb);
		
		// Starts empty, so when no scan time is recorded nothing is shown.
		lastScanText.setText("");
		virusDbText.setText(getResources().getString(R.string.virus_database)+" "+AntivirusState.getDefinitionsVersion(this));
		Button dbButton = findViewById(R.id.iv_db_update);
		
		if(dbStatus == 0){
			dbButton.setBackgroundResource(R.drawable.db_update);
		}
		else{
			dbButton.setBackgroundResource(R.drawable.db_not_updated);
		}
		dbButton.setOnClickListener(new DbUpdateClickListener(this));
		
		setupFloatingMenu();
		
        // On the very first run, the status is set to warning, and the flag is cleared once that
        // status is drawn, so this branch runs only once.
        if (statusStore.isNeverScanned()) {
            statusStore.setStatus("STATUS_WARNING");
        }
        
        // An old scan downgrades the status to warning unless it is the error status, so a found
        // threat stays shown. Example: STATUS_OK with an outdated scan becomes STATUS_WARNING;
        // STATUS_ERROR stays.
        if (statusStore.isScanOutdated() && !"STATUS_ERROR".equals(statusStore.getStatus())) {
            statusStore.setStatus("STATUS_WARNING");
        }
        
        // A stored time of 0 means no scan has been recorded, and the text is left empty.
        if (statusStore.getLastScanTime() != 0) {
            Resources resources = getResources();
            // The pattern gives a two-digit day, a two-digit month and a four-digit year, in the
            // default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date lastTime = new Date(statusStore.getLastScanTime());
            lastScanText.setText(resources.getString(R.string.last_scanned_on) + " " + dateFormat.format(lastTime));
        }
        
        // Paint first and clear the flag afterwards. updateStatusViews checks isNeverScanned to
        // pick the never_scanned text, so clearing it first would show the outdated text or leave
        // the description unchanged.
        updateStatusViews();
        statusStore.setNeverScanned(false);
	}
	
	/**
	 * Opens and closes each file just to test that it exists. The first missing one throws, the
	 * later checks are skipped, and the assets are copied to storage once.
	 */
	private void checkDataFiles(){
        try {
            openFileInput("blacklist_apps.xml").close();
            openFileInput("blacklist_files.xml").close();
            openFileInput("vulnerabilities.xml").close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("tag","File not found");
            BlacklistStorage.copyAssetsToStorage(this);
        }
	}
	
    /**
     * Status must not be null, because equals is called on it. Any string other than OK or WARNING
     * is painted as an error, and lastStatus is then set to "STATUS_ERROR".
     */
    private void updateStatusViews() {
        String status = statusStore.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources resources = getResources();

        if (status.equals("STATUS_OK")) {
            mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
            statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_ok));
            checkIcon.setImageDrawable(resources.getDrawable(R.drawable.btn_check_hw_selector));
            statusTitle.setText(resources.getString(R.string.status_ok));
            statusDesc.setText(resources.getString(R.string.no_threats_found));
            lastStatus = "STATUS_OK";
        } else if (status.equals("STATUS_WARNING")) {
            mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
            statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_warning));
            checkIcon.setImageDrawable(resources.getDrawable(R.drawable.btn_check_hw_selector_warning));
            statusTitle.setText(resources.getString(R.string.status_warning));
            // If the status is warning but the scan is neither never-run nor outdated, statusDesc
            // keeps whatever text it had before.
            if (statusStore.isNeverScanned()) {
                statusDesc.setText(resources.getString(R.string.never_scanned));
            }
            else if (statusStore.isScanOutdated()) {
                statusDesc.setText(resources.getString(R.string.long_time_since_last_scan));
            }
            lastStatus = "STATUS_WARNING";
        } else {
            mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
            statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_threat));
            checkIcon.setImageDrawable(resources.getDrawable(R.drawable.btn_check_hw_selector_error));
            statusTitle.setText(resources.getString(R.string.status_threat));
            statusDesc.setText(resources.getString(R.string.status_threats_found));
            lastStatus = "STATUS_ERROR";
        }
    }
    
    /**
     * Uses the same mapping as updateStatusViews but stores the raw status in lastStatus. onResume
     * also runs right after onCreate, where both values match, so that first call changes only the
     * database text. Example: a scan elsewhere stores STATUS_ERROR while lastStatus is STATUS_OK,
     * and the next resume repaints as error.
     */
    private void refreshStatus() {
    	virusDbText.setText(getResources().getString(R.string.virus_database)+" "+AntivirusState.getDefinitionsVersion(this));
    	String status = statusStore.getStatus();
    	// Redraws only when the stored status differs from lastStatus, the status last drawn. The
    	// database version text is refreshed on every call either way.
    	if(!lastStatus.equals(status)) {
    		lastStatus = status;
    		mainLayout.setBackgroundColor(Color.TRANSPARENT);
            Resources resources = getResources();

            if (status.equals("STATUS_OK")) {
                mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
                statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_ok));
                checkIcon.setImageDrawable(resources.getDrawable(R.drawable.btn_check_hw_selector));
                statusTitle.setText(resources.getString(R.string.status_ok));
                statusDesc.setText(resources.getString(R.string.no_threats_found));
            } else if (status.equals("STATUS_WARNING")) {
                mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
                statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_warning));
                checkIcon.setImageDrawable(resources.getDrawable(R.drawable.btn_check_hw_selector_warning));
                statusTitle.setText(resources.getString(R.string.status_warning));
                if (statusStore.isNeverScanned()) {
                    statusDesc.setText(resources.getString(R.string.never_scanned));
                }
                else if (statusStore.isScanOutdated()) {
                    statusDesc.setText(resources.getString(R.string.long_time_since_last_scan));
                }
            } else {
                mainLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
                statusIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_status_threat));
                checkIcon.setImageDrawable(resources.getDrawable(R.drawable.btn_check_hw_selector_error));
                statusTitle.setText(resources.getString(R.string.status_threat));
                statusDesc.setText(resources.getString(R.string.status_threats_found));
            }
    	}
    }
    
	/**
	 * img_check is the same view bound as checkIcon, so the scale_up_down animation runs on the
	 * status-coloured check icon. The menu icon's listener also holds this activity.
	 */
	private void setupCheckButton(){
		LinearLayout checkButton = findViewById(R.id.btn_check_device);
		checkButton.setOnClickListener(new OpenScanListener(this));
		
		animatedCheckImage = findViewById(R.id.img_check);
		scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up_down);
		animatedCheckImage.startAnimation(scanAnimation);
		
		menuButton = findViewById(R.id.iv_menu); 
		menuButton.setOnClickListener(new OpenOptionsMenuListener(this));
	}
	
	/**
	 * Builds a tracker from the configured id and sends one app-view hit. The screen name depends
	 * on AntivirusState.isFirstVisit, keyed by the simple class name.
	 */
	private void trackScreenView(){
		AntivirusState appState = AntivirusState.getInstance(this);
		
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(
		    getResources().getString(R.string.analytics_tracking_id));
		Boolean isFirstLaunch = appState.isFirstVisit(MainActivity.class.getSimpleName());
		
		if (isFirstLaunch) {
		    t.setScreenName("First Time Main screen");
		}
		else { 
		    t.setScreenName("Main screen");
		}

		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * The order matters: the data files are checked before any view is painted, and statusStore
	 * and lastStatus are set before bindViews, which paints from the store. Alarm scheduling comes
	 * last.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		new FeedbackDialog(this, getResources().getString(R.string.email)).setEnabled(true).setThreshold(4).show(3);
		
		ActivityMetrics.onActivityCreated(this);
		setContentView( R.layout.activity_main);
		
		statusStore = AntivirusState.getInstance(this);
		lastStatus = "STATUS_OK";
		isOpeningScreen = false;

		checkDataFiles();
		bindViews();
		setupCheckButton();
		
		trackScreenView();
		
		setupInterstitialAd();
		
		scheduleUpdateAlarm();
	}
	/**
	 * Sets an inexact repeating RTC alarm that first fires now and then about once a day. RTC does
	 * not wake the device, so a due alarm is delivered when it next wakes.
	 */
	private void scheduleUpdateAlarm() {
        Intent intent = new Intent(this, UpdateNotificationReceiver.class);
        // With the same receiver, request code 0 and no flags, each onCreate gets an equal
        // PendingIntent, and AlarmManager replaces the existing alarm rather than adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(
                AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * The scan, vulnerability and settings entries flag an internal transition with
	 * ActivityMetrics before starting their screen. Unknown ids go to the superclass, and its
	 * result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_scansdcard:
			ActivityMetrics.setInternalTransition(true, this);
			startActivity(new Intent(this, ScanFilesActivity.class));
			break;
		case R.id.menu_checkvulnerabilities:
			ActivityMetrics.setInternalTransition(true, this);
			startActivity(new Intent(this, VulnerabilitiesActivity.class));
			break;
		case R.id.menu_rateus:
			// Shows the feedback dialog with show(0), unlike the show(3) call in onCreate, and
			// then records that the user has rated.
			new FeedbackDialog(this, getResources().getString(R.string.email)).setEnabled(true).setThreshold(4).show(0);
            AntivirusState.setRated(this, true);
			break;
		case R.id.menu_settings:		
			ActivityMetrics.setInternalTransition(true, this);
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;	
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    // Passes the last interaction time, or 0 if the user has not touched the screen.
	    ActivityMetrics.onActivityPaused(this, lastInteractionTime);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isOpeningScreen = false;
		ActivityMetrics.onActivityResumed(this);
		// Picks up status and definition changes made while another screen was in front.
		refreshStatus();
	}
	
	@Override
    public void onUserInteraction() {
        // Records the time before the superclass call on every touch, key or trackball event sent
        // to the activity.
        lastInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }
}
