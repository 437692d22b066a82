/*
 * On a package install or add broadcast, and when the pref_installCheck setting allows it, posts
 * an ongoing "scanning" notification, waits two seconds, then checks the package name against the
 * stored app blacklist. The scanning notice is then replaced with a verdict. A blacklisted package
 * also sets the shared AntivirusState status to STATUS_ERROR and opens ThreatDialogActivity. If
 * the package lookup or the check throws, the scanning notice is cancelled instead. The intent,
 * pendingIntent and notificationText fields are each assigned before they are read within the same
 * call.
 */
package com.valrotix.security.master.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.valrotix.security.master.MainActivity;
import com.valrotix.security.master.R;
import com.valrotix.security.master.ScanActivity;
import com.valrotix.security.master.ThreatDialogActivity;
import com.valrotix.security.master.db.AppBlacklistChecker;
import com.valrotix.security.master.prefs.AntivirusState;

//==================================================
//
//It is used to receive installation of apps, check them against the blacklist and set notifications.
//
//==================================================
public class InstallServiceReceiver extends BroadcastReceiver {
	Intent intent;
	PendingIntent pendingIntent;
	String notificationText;
	String sourceDir;
	private AntivirusState state;

	@Override
	public void onReceive(Context context, Intent app) {

		this.state = AntivirusState.getInstance(context);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing pref_installCheck value counts as enabled, so install checks run until the
		// user switches them off.
		boolean installAppCheckEnabled = sharedPrefs.getBoolean("pref_installCheck", true);

		// getData() holds the package URI, e.g. package:com.example.app, and its full text, scheme
		// included, is what every notice shows; the bare name is cut out further down.
		String appname = app.getData().toString();
		String action = app.getAction();

		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

		}
		else if (action.equals(Intent.ACTION_PACKAGE_INSTALL)
				|| action.equals(Intent.ACTION_PACKAGE_ADDED)) {


			if (installAppCheckEnabled) {

				intent = new Intent(context, ScanActivity.class);
				intent.putExtra(ScanActivity.ORIGIN_KEY, ScanActivity.APP_INSTALLED_NOTIF_ORIGIN);
				Resources resources = context.getResources();
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification.Builder builder = new Notification.Builder(context);
				// With request code 0 and flags 0, if an equal PendingIntent already exists the
				// system hands back that one with its original extras rather than making a new
				// one.
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

				builder.setAutoCancel(false);
				builder.setTicker(resources.getString(R.string.notifinstall_scanning) + " " + appname);
				builder.setContentTitle(resources.getString(R.string.notifinstall_title));
				builder.setContentText(resources.getString(R.string.notifinstall_scanning) + " " + appname);
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setContentIntent(pendingIntent);
				// Ongoing means the user cannot swipe the scanning notice away; it is only removed
				// by being replaced or cancelled under id 1.
				builder.setOngoing(true);
				builder.build();
				Notification notification = builder.getNotification();
				// Id 1 is shared by the scanning, threat and safe notices, so each later notify
				// replaces the notice before it instead of adding another.
				notificationManager.notify(1, notification);

				// The verdict notice replaces the scanning one no sooner than two seconds after
				// the scanning one is posted.
				SystemClock.sleep(2000);

				try {
					PackageManager packageManager = context.getPackageManager();
					// Everything after the last colon is the package name, so
					// package:com.example.app gives com.example.app; with no colon, lastIndexOf
					// gives -1 and the whole string is kept.
					String pkg_name = appname.substring(appname.lastIndexOf(":") + 1);
					// An uninstalled or unknown name makes getApplicationInfo throw
					// NameNotFoundException, which lands in the catch below and takes the scanning
					// notice down.
					ApplicationInfo app_info = packageManager.getApplicationInfo(pkg_name, 0);
					sourceDir = app_info.sourceDir;

					boolean isMalicious = AppBlacklistChecker.isBlacklisted(context, pkg_name);

					if (isMalicious) {

						state.setStatus("STATUS_ERROR");

						intent = new Intent(context, ThreatDialogActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
						// receiver's context, which is not an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("EXTRA_PCK_NAME", pkg_name);
						context.startActivity(intent);
						// From here the verdict notice opens MainActivity, not the scan screen
						// that the scanning notice pointed to.
						intent = new Intent(context, MainActivity.class);
						pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

						final Notification.Builder virusBuilder = new Notification.Builder(context);
						virusBuilder.setAutoCancel(true);

						// Built from the full URI text, so it reads e.g. "package:com.example.app"
						// followed by the malicious string.
						notificationText = appname + " " + resources.getString(R.string.notifinstall_is_malicious);
						virusBuilder.setTicker(notificationText);
						virusBuilder.setContentTitle(resources.getString(R.string.notifinstall_title));
						virusBuilder.setContentText(notificationText);
						virusBuilder.setSmallIcon(R.drawable.ic_launcher);
						virusBuilder.setContentIntent(pendingIntent);
						virusBuilder.setOngoing(true);
						virusBuilder.build();
						Notification threatNote = virusBuilder.getNotification();
						notificationManager.notify(1, threatNote);

					}
					else {
						intent = new Intent(context, MainActivity.class);
						pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
						// The newline puts the package text on its own line beneath the completion
						// message.
						notificationText = resources.getString(R.string.notifinstall_scan_completed) + " \n" + appname
								+ " " + resources.getString(R.string.notifinstall_is_safe);

						final Notification.Builder cleanBuilder = new Notification.Builder(context);
						cleanBuilder.setAutoCancel(true);
						cleanBuilder.setTicker(notificationText);
						cleanBuilder.setContentTitle(resources.getString(R.string.notifinstall_title));
						cleanBuilder.setContentText(notificationText);
						cleanBuilder.setSmallIcon(R.drawable.ic_launcher);
						cleanBuilder.setContentIntent(pendingIntent);
						cleanBuilder.setOngoing(true);
						cleanBuilder.build();
						Notification safeNote = cleanBuilder.getNotification();
						notificationManager.notify(1, safeNote);

					}
				}
				catch (Exception e) {
					e.printStackTrace();
					// No result can be shown, so the scanning notification is taken down.
					notificationManager.cancel(1);

				}
			}
		}
	}
}
