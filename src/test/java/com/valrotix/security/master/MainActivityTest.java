/*
 * Tests MainActivity: the data files and warning on first run, how scan status and last scan time
 * shape the status texts, navigation from the floating and options menus, the rating dialog, the
 * feedback prompt after repeated launches, and the entries logged under the "Tracker" tag. Most
 * tests put state into AntivirusState before building the activity, because the activity reads it
 * at launch; pause then resume makes a running activity read it again. The helpers read view text,
 * pop the next started activity, open the floating menu, answer the rating dialog and fetch the
 * last log entry.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity, so each call consumes one; a call with none queued fails on
     * null.
     */
    private static String nextScreen(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunRestoresDataFilesAndWarns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each data file must exist on internal storage after the first launch; the name labels a
        // failure.
        for (String file : new String[] {"blacklist_apps.xml", "blacklist_files.xml", "vulnerabilities.xml"}) {
            assertTrue(file, activity.getFileStreamPath(file).exists());
        }
        assertEquals("Warning", text(activity, R.id.tv_status_title));
        assertEquals("Virus database 1.0", text(activity, R.id.tv_virusdb));
        // Empty because nothing was ever scanned.
        assertEquals("", text(activity, R.id.tv_lastscan));
        assertTrue(activity.findViewById(R.id.img_check).getAnimation().hasStarted());
    }

    @Test
    public void recentCleanScanShowsOkAndItsDate() {
        AntivirusState state = AntivirusState.getInstance(RuntimeEnvironment.getApplication());
        // Cleared first; the status texts depend on never-scanned as well as on the status itself.
        state.setNeverScanned(false);
        state.setStatus("STATUS_OK");
        long now = System.currentTimeMillis();
        state.setLastScanTime(now);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Protected", text(activity, R.id.tv_status_title));
        // The date is built the same way, dd-MM-yyyy, from the same timestamp.
        assertEquals("Last scanned on " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(now)), text(activity, R.id.tv_lastscan));
    }

    @Test
    public void outdatedScanWarnsButKeepsAnError() {
        AntivirusState state = AntivirusState.getInstance(RuntimeEnvironment.getApplication());
        state.setNeverScanned(false);
        // A scan 4 days old, 345,600,000 ms back, counts as outdated.
        state.setLastScanTime(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        state.setStatus("STATUS_OK");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With status OK the description only reminds of the old scan.
        assertEquals("It is a long time since your last scan", text(activity, R.id.tv_status_desc));
        state.setStatus("STATUS_ERROR");
        // A new activity is needed because the first one read the status at launch; an error
        // outranks the outdated scan.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Threat detected", text(activity, R.id.tv_status_title));
    }

    @Test
    public void statusFollowsEachChangeMadeElsewhere() {
        AntivirusState state = AntivirusState.getInstance(RuntimeEnvironment.getApplication());
        state.setNeverScanned(false);
        state.setLastScanTime(System.currentTimeMillis());
        state.setStatus("STATUS_OK");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        state.setStatus("STATUS_ERROR");
        // Pause then resume makes the running activity read the status changed behind it.
        controller.pause().resume();
        assertEquals("Threat detected", text(controller.get(), R.id.tv_status_title));
        state.setStatus("STATUS_OK");
        controller.pause().resume();
        assertEquals("Protected", text(controller.get(), R.id.tv_status_title));
    }

    private static List<SubActionButton> openFloatingMenu(MainActivity activity) throws InterruptedException {
        View content = activity.findViewById(android.R.id.content);
        Screens.find(content, FloatingActionButton.class).get(0).performClick();
        // The menu is open once four sub-buttons exist; their order is scan files,
        // vulnerabilities, rate, settings.
        Screens.until("menu open", () -> Screens.find(content, SubActionButton.class).size() == 4);
        // Lets the opening animation finish so the sub-buttons respond to clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Screens.find(content, SubActionButton.class);
    }

    @Test
    public void floatingMenuAndOptionsMenuOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<SubActionButton> buttons = openFloatingMenu(activity);
        buttons.get(0).performClick();
        assertEquals(ScanFilesActivity.class.getName(), nextScreen(activity));
        buttons.get(1).performClick();
        // peek does not consume; nothing queued means the second tap before returning was ignored.
        assertFalse("a second tap before returning is ignored", shadowOf(activity).peekNextStartedActivity() != null);
        // Only after pause and resume does the menu start screens again.
        controller.pause().resume();
        buttons.get(1).performClick();
        assertEquals(VulnerabilitiesActivity.class.getName(), nextScreen(activity));
        controller.pause().resume();
        buttons.get(3).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen(activity));

        // The options panel opens as a window of its own.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Counted before the click so the options panel shows as one extra window.
        int windowCount = windows.getViews().size();
        activity.findViewById(R.id.iv_menu).performClick();
        Screens.until("options menu open", () -> windows.getViews().size() == windowCount + 1);
        // clickMenuItem dispatches the item straight to the activity, without touching the panel.
        shadowOf(activity).clickMenuItem(R.id.menu_scansdcard);
        assertEquals(ScanFilesActivity.class.getName(), nextScreen(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_checkvulnerabilities);
        assertEquals(VulnerabilitiesActivity.class.getName(), nextScreen(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen(activity));
    }

    private static Intent rate(MainActivity activity, int stars) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rating dialog holds one RatingBar; its rating decides where the positive button
        // leads.
        Screens.find(dialog.getWindow().getDecorView(), RatingBar.class).get(0).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work so the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void starAndRateUsOpenFeedbackAndMarkTheAppRated() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // The rate sub-button marks the app rated at once and closes the menu after its animation.
        openFloatingMenu(activity).get(2).performClick();
        assertTrue(AntivirusState.isRated(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the menu closed", Screens.find(content, SubActionButton.class).isEmpty());
        // Five stars lead to the app's store page.
        assertEquals("market://details?id=com.valrotix.security.master", rate(activity, 5).getData().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_rateus);
        // Two stars lead to an email draft instead, sent with ACTION_SENDTO.
        Intent email = rate(activity, 2);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getData().toString());
    }

    @Test
    public void feedbackIsOfferedAfterTheThirdLaunch() {
        // The shown-dialog list accumulates over the test, so launches one to three showing none
        // and the fourth showing one pins the threshold.
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void screenChangesAreNotCountedAsLeavingTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // The second Tracker entry of a first launch names the first-time screen.
        assertTrue(hits.get(1).msg, hits.get(1).msg.contains("screen=First Time Main screen"));
        controller.get().findViewById(R.id.btn_check_device).performClick();
        // Pausing right after the check button counts as a screen change.
        controller.pause();
        assertTrue(lastHit().contains("action=screen_change"));
        // Pausing with no navigation counts as leaving the app.
        controller.resume().pause();
        assertTrue(lastHit().contains("action=leave_app"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Later launches log the plain main screen name.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(hit -> hit.msg.contains("screen=Main screen")));
    }

    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        return hits.get(hits.size() - 1).msg;
    }
}
