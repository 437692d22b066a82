/*
 * Tests the check that runs when a package is installed. Setup copies the blacklists and registers
 * two installed packages with the shadow package manager, com.free.flashlight.spy, which the
 * bundled app blacklist contains, and com.example.notes, which it does not. packageAdded hands an
 * ACTION_PACKAGE_ADDED broadcast straight to each receiver registered for it and returns
 * notification id 1, or null when none was posted. The tests follow the threat path through
 * ThreatDialogActivity to an uninstall request, the safe path, and switching the check off in
 * SettingsActivity.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstallCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installed() {
        BlacklistStorage.copyAssetsToStorage(app);
        for (String packageName : new String[] {"com.free.flashlight.spy", "com.example.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            // FLAG_INSTALLED marks the package as installed, not merely known to the package
            // manager.
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** The system's broadcast for a newly added package; returns the notification it left. */
    private Notification packageAdded(String packageName) {
        // The data URI has the form "package:<name>", as the system sends it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Delivered as the system does to the receivers the manifest registers for it.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            // onReceive runs synchronously, so any notification or started activity exists once
            // the loop ends.
            receiver.onReceive(app, added);
        }
        // getNotification returns null when nothing with id 1 was posted, which the last test
        // relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void blacklistedInstallOpensTheThreatDialog() {
        Notification threat = packageAdded("com.free.flashlight.spy");
        assertEquals("STATUS_ERROR", AntivirusState.getInstance(app).getStatus());
        // The text carries the intent's full data string, hence the "package:" prefix.
        assertEquals("package:com.free.flashlight.spy is malicious", threat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreatDialogActivity.class.getName(), opened.getComponent().getClassName());

        // Built with the very intent the receiver started, so its extras reach the dialog.
        ThreatDialogActivity dialog = Robolectric.buildActivity(ThreatDialogActivity.class, opened).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_threat)).getText().toString().startsWith("com.free.flashlight.spy "));
        // Uninstall is expected to request ACTION_DELETE for the same package and close the
        // dialog.
        dialog.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.free.flashlight.spy", uninstall.getData().toString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void safeInstallIsReportedSafe() {
        // Status starts as OK so the test can show a safe install leaves it unchanged.
        AntivirusState.getInstance(app).setStatus("STATUS_OK");
        Notification safe = packageAdded("com.example.notes");
        assertTrue(safe.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("com.example.notes is safe"));
        assertEquals("STATUS_OK", AntivirusState.getInstance(app).getStatus());
    }

    @Test
    public void settingsSwitchOffTheInstallCheckAndPickTheInterval() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking the first preference flips the install check, which reads as true by default
        // and false afterwards.
        shadowOf(list).performItemClick(0);
        ListPreference interval = (ListPreference) settings.findPreference("pref_notificationInterval");
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.pref_notif_intervals)), Arrays.asList(interval.getEntryValues()));
        // setValue persists the choice to the default preferences read below.
        interval.setValue("Every week");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("pref_installCheck", true));
        assertEquals("Every week", prefs.getString("pref_notificationInterval", ""));
        // A null notification proves the blacklisted install went unchecked once the check was
        // off.
        assertEquals(null, packageAdded("com.free.flashlight.spy"));
    }
}
