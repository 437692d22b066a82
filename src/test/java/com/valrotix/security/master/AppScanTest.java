/*
 * Drives the app scan from end to end under Robolectric. Registered packages with set cache sizes
 * are added to the package manager, the main screen's button opens the scan, and the results
 * screen is built from the intent the scan started. Freeing storage is replaced so that it reports
 * success at once, which lets the cleaning paths finish. Screens.until waits for asynchronous
 * work. Before each test the PackageCacheManager singleton is reset and the blacklist assets are
 * copied to storage.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotix.security.master.adapter.AppsListItem;
import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.helper.CleanerService;
import com.valrotix.security.master.helper.PackageCacheManager;
import com.valrotix.security.master.helper.ProgressWheel;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppScanTest.CacheFreeingPackageManager.class)
public class AppScanTest {
    /**
     * 1,048,576 bytes. Cache sizes below are whole multiples of it, so totals format as whole MB:
     * for example, 12 + 3 + 1 = 16 MB.
     */
    private static final long MB = 1024 * 1024;
    /**
     * Fetched again in freshProcess, since Robolectric gives each test a new application.
     */
    private Application app;

    /** The system's part of freeing cache, which Robolectric leaves out: it reports back done. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class CacheFreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Takes the place of the package manager's storage-freeing call. The size is ignored and
         * the observer hears success with a null package name.
         */
        @Implementation
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            try {
                // Called at once on the caller's thread, so anything waiting on the observer goes
                // on immediately.
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                // RemoteException is checked, so it is rethrown unchecked to fail the test.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void freshProcess() throws Exception {
        // Resets the singleton so no state from an earlier test's application carries over.
        Screens.resetSingleton(PackageCacheManager.class);
        app = RuntimeEnvironment.getApplication();
        // The scan reads the blacklist from storage, so the bundled assets are copied there first.
        BlacklistStorage.copyAssetsToStorage(app);
        PackageManager pm = app.getPackageManager();
        // The app's own package is registered with its components and zero cache. This makes it
        // one more app in every count: three installed apps give 4 / 4.
        PackageInfo own = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        shadowOf(pm).addPackage(own, stats(app.getPackageName(), 0));
    }

    private static PackageStats stats(String packageName, long cacheSize) {
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        // Every app gets the same 2 MB code size, so only the cache differs between apps.
        stats.codeSize = 2 * MB;
        return stats;
    }

    private void install(String packageName, String label, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        info.applicationInfo.nonLocalizedLabel = label;
        // Only FLAG_INSTALLED is set, with no system flag.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).addPackage(info, stats(packageName, cacheSize));
        // Registers an icon so the package manager has a drawable to return for this package.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    private static String text(android.app.Activity activity, int id) {
        // The id must belong to a TextView, because the cast is not checked.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the main screen's check button and runs the scan it opens until the results open. */
    private Intent scanFromMainScreen(String expectedCounter, String expectedCache) throws Exception {
        // setup brings MainActivity to resumed so its button can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_check_device).performClick();
        // The scan is built from the exact intent the main screen started, so its extras reach
        // ScanActivity.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // peek leaves the intent in place, so getNextStartedActivity below can still take it.
        Screens.until("results opened", () -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(expectedCounter, text(scan, R.id.tv_appsscannedof));
        assertEquals(expectedCache, text(scan, R.id.tv_appscachetotal));
        // The scan screen finishes itself once it opens the results.
        assertTrue(scan.isFinishing());
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void scanFindsTheBlacklistedAppAndListsIt() throws Exception {
        // The test expects this package to be in the copied blacklist and the other two not to be.
        install("com.android.sms.premium.sender", "Premium SMS", 12 * MB);
        install("com.example.notes", "Notes", 3 * MB);
        install("com.example.game", "Game", MB);
        // Three apps plus this one give 4 / 4, and the cache is 12 + 3 + 1 + 0 = 16 MB.
        Intent results = scanFromMainScreen("4 / 4", "16 MB");
        // A single blacklisted app is enough to store STATUS_ERROR.
        assertEquals("STATUS_ERROR", AntivirusState.getInstance(app).getStatus());
        ScanResultsActivity screen = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        ListView list = screen.findViewById(R.id.blackappsList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Premium SMS", ((AppsListItem) list.getAdapter().getItem(0)).getApplicationName());
        assertEquals("16 MB", text(screen, R.id.tv_totalcache));
    }

    @Test
    public void scanOpenedWithOtherExtrasRuns() throws Exception {
        // An extra the scan does not expect must not stop it; the test only waits for the results
        // to open.
        Intent intent = new Intent(app, ScanActivity.class).putExtra("source", "widget");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        Screens.until("results opened", () -> shadowOf(scan).peekNextStartedActivity() != null);
    }

    @Test
    public void cleanScanSetsOkAndRecordsTheScanTime() throws Exception {
        install("com.example.notes", "Notes", 3 * MB);
        // One app plus this one gives 2 / 2, and the cache is 3 + 0 = 3 MB.
        Intent results = scanFromMainScreen("2 / 2", "3 MB");
        AntivirusState state = AntivirusState.getInstance(app);
        assertEquals("STATUS_OK", state.getStatus());
        // The stored scan time must be within a minute of now.
        assertTrue(System.currentTimeMillis() - state.getLastScanTime() < 60000);
        ScanResultsActivity screen = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        // With nothing blacklisted, the no-threats text shows and the list is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.blackappsList).getVisibility());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void resultsSortCleanCacheAndLeadToVulnerabilities() throws Exception {
        install("com.free.flashlight.spy", "Flashlight", 5 * MB);
        install("com.battery.fake.booster", "Battery Booster", 4 * MB);
        // Built directly in reverse name order, without a scan, so the expected order below shows
        // that the screen sorts them.
        ArrayList<AppsListItem> found = new ArrayList<>();
        found.add(new AppsListItem("com.free.flashlight.spy", "Flashlight", 5 * MB, 7 * MB, "1.0", false, true));
        found.add(new AppsListItem("com.battery.fake.booster", "Battery Booster", 4 * MB, 6 * MB, "1.0", false, true));
        Intent results = new Intent(app, ScanResultsActivity.class)
                .putParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_KEY, found)
                .putExtra(ScanActivity.APPS_CACHE_KEY, 9 * MB);
        // Kept as a controller so the screen can be paused and resumed later.
        ActivityController<ScanResultsActivity> controller = Robolectric.buildActivity(ScanResultsActivity.class, results).setup();
        ScanResultsActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.blackappsList);
        // Runs pending main-thread work so the list lays out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        String[] names = {"Battery Booster", "Flashlight"};
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.app_name)).getText().toString());
            // A row counts as drawn only if it has height and ends inside the list.
            assertTrue(names[i] + " row drawn on screen", row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        }
        // The delete-cache bar must sit above the list.
        assertTrue(screen.findViewById(R.id.ll_deletecache).getBottom() <= list.getTop());

        screen.findViewById(R.id.ll_deletecache).performClick();
        ProgressWheel spinner = screen.findViewById(R.id.progress_wheel);
        // The spinner must already be showing and spinning right after the tap.
        assertTrue(spinner.getVisibility() == View.VISIBLE && spinner.isSpinning());
        // Waits for the total to change to the cleaned text; by then the spinner must be gone.
        Screens.until("cache cleaned", () -> text(screen, R.id.tv_totalcache).equals("Cache is cleaned"));
        assertEquals(View.GONE, spinner.getVisibility());

        View vulnerabilities = screen.findViewById(R.id.ll_scanresultsvulns);
        assertEquals(View.VISIBLE, vulnerabilities.getVisibility());
        AntivirusState.setVulnerabilityFixed(app, "unknown_sources");
        // Pausing and resuming makes the screen check the stored fixed flags again. The test
        // expects exactly two ids to apply: fixing unknown_sources alone leaves the section
        // visible, and fixing usb_debugging as well hides it.
        controller.pause().resume();
        assertEquals(View.VISIBLE, vulnerabilities.getVisibility());
        AntivirusState.setVulnerabilityFixed(app, "usb_debugging");
        controller.pause().resume();
        assertEquals(View.GONE, vulnerabilities.getVisibility());

        // ll_vulns must open the vulnerabilities list.
        screen.findViewById(R.id.ll_vulns).performClick();
        assertEquals(VulnerabilitiesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back must start MainActivity and finish the results screen.
        screen.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cleanerServiceFreesTheScannedCacheAndStops() throws Exception {
        install("com.example.notes", "Notes", 3 * MB);
        install("com.example.game", "Game", 2 * MB);
        // Starts the service with no flags and start id 1. Its toast must report 3 + 2 + 0 = 5 MB,
        // the cache of the registered apps.
        ServiceController<CleanerService> controller = Robolectric.buildService(CleanerService.class).create().startCommand(0, 1);
        // The toast is the sign that freeing has finished.
        Screens.until("cache freed", () -> ShadowToast.getTextOfLatestToast() != null);
        // The expected size is built with Formatter, so it matches the platform's unit style.
        assertEquals("Cache cleaned (" + Formatter.formatShortFileSize(app, 5 * MB) + ")", ShadowToast.getTextOfLatestToast());
        // Runs delayed main-thread tasks over five seconds of simulated time; within that time the
        // service must stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
