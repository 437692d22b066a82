/*
 * Tests ScanFilesActivity against a prepared external storage. Before each test the JunkScanner
 * singleton is reset, the blacklists are copied and four one-byte files are written, two in the
 * storage root and two in Download, two of which the tests expect to be flagged. The first test
 * drives the lifecycle step by step to see the spinner before the scan, then waits for the results
 * panel and checks the counts and the back button. The other tests cover unmounted storage and
 * pressing back during a scan.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.helper.JunkScanner;
import com.valrotix.security.master.helper.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileScanTest {

    @Before
    public void storageWithTwoBlacklistedFiles() throws Exception {
        Screens.resetSingleton(JunkScanner.class);
        BlacklistStorage.copyAssetsToStorage(RuntimeEnvironment.getApplication());
        // Storage must read as mounted before files are written and the activity is built; one
        // test overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Download").mkdirs();
        // Two files sit in Download, so the counts of 4 scanned and 2 threats depend on the scan
        // descending into subfolders.
        for (String name : new String[] {"notes.txt", "sms_premium_sender.apk", "Download/flashlight_spy.apk", "Download/photo.jpg"}) {
            Files.write(new File(root, name).toPath(), new byte[] {1});
        }
    }

    private static String text(ScanFilesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFlagsBlacklistedFilesThenShowsResults() throws Exception {
        // Only create() runs here, so the spinning wheel and hidden back button are checked before
        // the remaining lifecycle steps.
        ActivityController<ScanFilesActivity> controller = Robolectric.buildActivity(ScanFilesActivity.class).create();
        ScanFilesActivity activity = controller.get();
        assertTrue(((ProgressWheel) activity.findViewById(R.id.pw_spinner)).isSpinning());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_btnback).getVisibility());
        controller.start().resume().visible();
        View results = activity.findViewById(R.id.ll_results);
        // Results appear only after the scan finishes, so visibility is polled.
        Screens.until("results shown", () -> results.getVisibility() == View.VISIBLE);
        // tv_appsscannedof holds the number of files scanned: all four written in setup.
        assertEquals("4", text(activity, R.id.tv_appsscannedof));
        assertEquals("2", text(activity, R.id.tv_threats));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progresswheel).getVisibility());

        // The back button, hidden during the scan, now starts MainActivity and finishes this
        // screen.
        activity.findViewById(R.id.iv_btnback).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unmountedStorageReportsTheErrorAndStillShowsResults() throws Exception {
        // Replaces the mounted state from setup; the scan still ends with the results panel but
        // with 0 files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ScanFilesActivity activity = Robolectric.buildActivity(ScanFilesActivity.class).setup().get();
        View results = activity.findViewById(R.id.ll_results);
        Screens.until("results shown", () -> results.getVisibility() == View.VISIBLE);
        assertEquals("0", text(activity, R.id.tv_appsscannedof));
    }

    @Test
    public void backDuringTheScanCancelsIt() throws Exception {
        ActivityController<ScanFilesActivity> controller = Robolectric.buildActivity(ScanFilesActivity.class).create().start().resume();
        // Back pressed while the scan is still running.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // A real sleep gives the background work time to stop, then idling flushes posted
        // callbacks; the results must stay hidden and the threat count at 0.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.ll_results).getVisibility());
        assertEquals("0", text(controller.get(), R.id.tv_threats));
    }
}
