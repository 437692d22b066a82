/*
 * Service that, when started, scans app caches through the shared PackageCacheManager and then
 * asks for as much storage as the scanned caches add up to. It shows the result in a toast and
 * stops itself five seconds later. onCreate registers the service as the manager's listener, so
 * the scan started in onStartCommand reports back into onStatsReady. onStatsReady starts the
 * clearing, whose end arrives in onCacheCleared.
 */
package com.valrotix.security.master.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.valrotix.security.master.R;
import com.valrotix.security.master.adapter.AppsListItem;

import java.util.ArrayList;

public class CleanerService extends Service implements CleanerListener {
    private PackageCacheManager cacheManager;

    public CleanerService() {
    }

    @Override
    public void onStatsReady(ArrayList<AppsListItem> appsListItems, long totalCacheSize, int blacklistedPackageCount) {
        // Sums the cache sizes of the listed apps. The list holds only packages whose stats call
        // succeeded, and an empty list gives 0, which is still passed on as the request.
        long requiredSpace = 0;
        for (AppsListItem item : appsListItems) {
            requiredSpace += item.getCacheSize();
        }
        cacheManager.freeStorage(requiredSpace );
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start calls.
        return null;
    }

    @Override
    public void onCreate() {
        cacheManager = PackageCacheManager.getInstance( getPackageManager(), getApplicationContext() );
        cacheManager.setListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cacheManager.startScan();
        return START_STICKY;
    }

    @Override
    public void onCacheCleared(long freeSpace) {
        String text = getString(R.string.cache_cleaned) + " (" + Formatter.formatShortFileSize(this, freeSpace) + ")";
        Log.d("CleanerService", text );
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        // The stop is posted 5000 ms later on a Handler for the current thread's looper, which
        // leaves the long toast time to show.
        new Handler().postDelayed(new StopServiceRunnable(this), 5000 );
    }

    @Override
    public void onCleanStart() {

    }

    @Override
    public void onScanStarted(int packageCount) {

    }

    @Override
    public void onPackageScanned(int scannedIndex, int packagesCount, String currentPackage, long cacheSize, int blacklistedPackageCount) {

    }
}
