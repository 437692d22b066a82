/*
 * Robolectric tests of the daily background work: the repeating alarm registered when the main
 * activity launches, the scan-reminder service, and the definitions download service.
 * remindersAfterDaysWithoutScan backdates the last scan, runs UpdateNotificationService once and
 * returns how many notifications are posted. Within one test the notification shadow keeps earlier
 * notifications, so each later count includes whatever the earlier calls posted. The download test
 * copies the bundled blacklists first and runs against a DefsServer, so the service replaces files
 * that already exist.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valrotix.security.master.av.services.GetServerVirusDefsService;
import com.valrotix.security.master.av.services.UpdateNotificationService;
import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DailyCheckTest {
    /**
     * One day in milliseconds, 86,400,000; being a long, it makes days * DAY a long product, so 4
     * days gives 345,600,000 without int overflow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scheduledAlarmStartsBothServices() throws Exception {
        // setup() runs create, start and resume; the test expects the daily alarm to exist once
        // that launch returns.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Fires the alarm's PendingIntent by hand; idling the main looper afterwards lets the work
        // it triggers run before started services are read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes from a queue, so these two asserts also fix the order:
        // reminder service first, download service second.
        assertEquals(UpdateNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GetServerVirusDefsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private int remindersAfterDaysWithoutScan(int days) {
        // Moves the last scan back by the given days, e.g. 4 sets it to now minus 345,600,000 ms.
        AntivirusState.getInstance(app).setLastScanTime(System.currentTimeMillis() - days * DAY);
        // create() then one startCommand with flags 0 and start id 1 runs a single start of the
        // service synchronously.
        Robolectric.buildService(UpdateNotificationService.class).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void reminderWaitsForTheDefaultInterval() {
        // With no interval chosen, the test expects no reminder after 2 days and one after 4.
        assertEquals(0, remindersAfterDaysWithoutScan(2));
        assertEquals(1, remindersAfterDaysWithoutScan(4));
    }

    @Test
    public void reminderFollowsTheChosenIntervalAndCanBeSwitchedOff() {
        // commit() writes synchronously, so the service reads the new interval on the very next
        // call; the value must match an entry of R.array.pref_notif_intervals.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_notificationInterval", "Every week").commit();
        assertEquals(0, remindersAfterDaysWithoutScan(6));
        // With notifications off, no reminder appears even at 8 days, past the weekly interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", false).commit();
        assertEquals(0, remindersAfterDaysWithoutScan(8));
    }

    @Test
    public void serviceDownloadsNewerDefinitions() throws Exception {
        BlacklistStorage.copyAssetsToStorage(app);
        try (DefsServer server = new DefsServer(app)) {
            // The server must be open before this start because its constructor points
            // pref_defsServer at its port.
            Robolectric.buildService(GetServerVirusDefsService.class, new Intent(app, GetServerVirusDefsService.class))
                    .create().startCommand(0, 1);
            // The stored version reaching 1.1 marks the download as finished; the service does not
            // complete within startCommand, hence the wait.
            Screens.until("downloaded", () -> AntivirusState.getDefinitionsVersion(app).equals("1.1"));
        }
        // Read after the server has closed, proving the new blacklist was written to local
        // storage.
        assertTrue(BlacklistStorage.readLines(app, "blacklist_apps.xml").contains("com.cleaner.fake.antivirus"));
    }
}
