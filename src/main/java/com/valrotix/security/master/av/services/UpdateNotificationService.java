/*
 * When started, and if the pref_notification setting allows it, turns the user's chosen reminder
 * interval into seconds. It then asks AntivirusState whether that much time has passed. If so, it
 * posts a reminder notification that opens ScanActivity. The interval is found by matching the
 * stored pref_notificationInterval label against one resource array and reading the day count at
 * the same index in a parallel integer array. The service stops itself after each start and is not
 * recreated by the system.
 */
package com.valrotix.security.master.av.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.valrotix.security.master.R;
import com.valrotix.security.master.ScanActivity;
import com.valrotix.security.master.prefs.AntivirusState;

import java.util.Arrays;

//==================================================
//
//It is the service that reacts to the right timer to send scan notifications. 
//The right timer is defined by the notification preferences that the user has saved.
//
//==================================================
public class UpdateNotificationService extends Service {
	/**
	 * Assigned only when a reminder is actually posted.
	 */
	private NotificationManager notificationManager;
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("all")
	@SuppressWarnings({ "deprecation" })
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Context context = getApplicationContext();
		Resources resources = getResources();

		// The two arrays are read as parallel: entry i of pref_notif_intervals is the label kept
		// in the preference, and entry i of the values array is its length in days.
		String[] timeIntervals = resources.getStringArray(R.array.pref_notif_intervals);
		int[] timeIntervalValues = resources.getIntArray(R.array.pref_notif_time_interval_values);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean notificationEnabled = sharedPrefs.getBoolean("pref_notification", true);
		
		if(notificationEnabled) {
			//get user preference
			int timePref = Arrays.asList(timeIntervals).indexOf(
					sharedPrefs.getString("pref_notificationInterval", ""));
			// A label not found among the entries, or no stored value, gives index -1 and the
			// three-day fallback of 259200 seconds; a match at an index whose value is 7 gives
			// 7*86400 = 604800 seconds.
			float elapsedSeconds = timePref == -1 ? (3 * 24 * 60 * 60) : (timeIntervalValues[timePref] * 24 * 60 * 60);
			
			//if elapsed
			if(AntivirusState.isIntervalElapsed(elapsedSeconds, context)) {
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				final Intent notificationIntent = new Intent(context, ScanActivity.class);
				notificationIntent.putExtra(ScanActivity.ORIGIN_KEY, ScanActivity.SCAN_NOTIF_ORIGIN);
				
				Notification notification = null;
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				
					notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.notifscan_first_text), System.currentTimeMillis());			
				
				}
				else {

					Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					notification = new Notification.Builder(context)
							.setContentText(getResources().getString(R.string.notifscan_first_text))
							.setSmallIcon(R.drawable.ic_launcher)  
							.setSound(soundUri)
							.setWhen(System.currentTimeMillis())
							.build();
				}
												
				// open only one instance of the scan activity
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				// FLAG_UPDATE_CURRENT overwrites the extras of any existing request-code-0
				// PendingIntent with an equal intent, so the origin extra passed to ScanActivity
				// is always the current one.
				PendingIntent appIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				final Notification.Builder builder = new Notification.Builder(context);
				
				builder.setAutoCancel(true);
				builder.setTicker(getResources().getString(R.string.notifscan_first_text));
				builder.setContentTitle(resources.getString(R.string.notifscan_title));
				builder.setContentText(String.format(getResources().getString(
						R.string.notifscan_message), getResources().getString(R.string.notifinstall_title)));
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setContentIntent(appIntent);			
				builder.setOngoing(true);
				builder.build();
				
				Notification noti= builder.getNotification();
				// Id 0 keeps the reminder apart from the install-check notices, which use id 1, so
				// neither replaces the other.
				notificationManager.notify(0, noti);
			}
		}

		// stopSelf(startId) stops the service only if no later start has arrived, and
		// START_NOT_STICKY keeps the system from recreating it after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
