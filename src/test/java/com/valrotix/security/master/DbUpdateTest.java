/*
 * Tests the virus-definitions update, both through the main screen's dialog and by calling
 * VirusDefsDownloader.checkForUpdate directly against a DefsServer. The checkForUpdate helper
 * walks the dialog from its prompt into the loading state and past MainActivity.dbUpdateDelay,
 * after which each test reads the dialog's final type and texts. Direct calls return a Long that
 * the tests expect to be 0 when nothing new is fetched and -1 when a blacklist download is cut
 * off. In those failure cases the stored files and the version 1.0 must stay as they were.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.db.VirusDefsDownloader;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUpdateTest {

    /** Taps the database button, then the dialog's check button, and waits out the delay. */
    private static SweetAlertDialog checkForUpdate(MainActivity activity) {
        // The click opens the dialog, and getLatestDialog picks up that most recent one.
        activity.findViewById(R.id.iv_db_update).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Virus database", dialog.getTitleText());
        // Confirm turns the same dialog into the loading state, checked before any time passes.
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(SweetAlertDialog.CUSTOM_IMAGE_TYPE, dialog.getAlertType());
        assertEquals("Loading...", dialog.getConfirmText());
        // The main looper is paused, so idleFor must advance its clock by the full delay for the
        // posted follow-up to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.dbUpdateDelay));
        return dialog;
    }

    @Test
    public void onlineUpdateDownloadsNewerDefinitions() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opened before the click so pref_defsServer already points at this server when the update
        // starts.
        try (DefsServer server = new DefsServer(activity)) {
            SweetAlertDialog dialog = checkForUpdate(activity);
            assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
            assertEquals("Database updated", dialog.getTitleText());
            TextView label = activity.findViewById(R.id.tv_virusdb);
            // The label changes only after the download finishes off the main thread, so it is
            // polled rather than read at once.
            Screens.until("new version shown", () -> label.getText().toString().equals("Virus database 1.1"));
            assertTrue(BlacklistStorage.readLines(activity, "blacklist_apps.xml").contains("com.cleaner.fake.antivirus"));
            assertTrue(BlacklistStorage.readLines(activity, "blacklist_files.xml").contains("fake_antivirus.apk"));
        }
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlacklistStorage.copyAssetsToStorage(app);
        // The stored version is set to 1.1, the version the other tests see after a download, so
        // only version.html should be requested.
        AntivirusState.saveDefinitionsVersion(app, "1.1");
        try (DefsServer server = new DefsServer(app)) {
            assertEquals(Long.valueOf(0), new VirusDefsDownloader(app).checkForUpdate());
            // Names are recorded without the leading slash; a single entry proves no blacklist
            // file was fetched.
            assertEquals(Collections.singletonList("version.html"), server.requests);
        }
        // These are the bundled asset entries, unchanged by the check.
        assertEquals(Arrays.asList("com.android.sms.premium.sender", "com.battery.fake.booster", "com.free.flashlight.spy"),
                BlacklistStorage.readLines(app, "blacklist_apps.xml"));
    }

    @Test
    public void emptyOrCutOffReplyKeepsTheStoredDefinitions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlacklistStorage.copyAssetsToStorage(app);
        // Snapshot of the copied blacklist, compared at the end against both failed attempts.
        List<String> stored = BlacklistStorage.readLines(app, "blacklist_apps.xml");
        try (DefsServer server = new DefsServer(app)) {
            // An empty version reply is expected to yield 0 and fetch nothing further.
            server.replies.put("version.html", new byte[0]);
            assertEquals(Long.valueOf(0), new VirusDefsDownloader(app).checkForUpdate());
            // Clearing the override makes version.html come from disk again; stall then sends only
            // half of each blacklist and holds the connection, and the call is expected to return
            // -1.
            server.replies.clear();
            server.stall = true;
            assertEquals(Long.valueOf(-1), new VirusDefsDownloader(app).checkForUpdate());
        }
        assertEquals(stored, BlacklistStorage.readLines(app, "blacklist_apps.xml"));
        assertEquals("1.0", AntivirusState.getDefinitionsVersion(app));
    }

    @Test
    public void offlineUpdateFails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null active network makes the device look offline to the activity.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SweetAlertDialog dialog = checkForUpdate(activity);
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertEquals("No internet connection", dialog.getContentText());
        // The label keeps 1.0 because nothing was downloaded.
        assertEquals("Virus database 1.0", ((TextView) activity.findViewById(R.id.tv_virusdb)).getText().toString());
    }
}
