/*
 * Background task that asks the hidden getPackageSizeInfo method for the sizes of every installed
 * application and gathers them as AppsListItem entries. onPreExecute loads the package list and
 * resets the manager's totals. The worker thread then sends one request per package and waits on a
 * latch that each StatsObserver callback counts down. Progress and the final list go to the
 * manager's listener on the main thread.
 */
package com.valrotix.security.master.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.valrotix.security.master.adapter.AppsListItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class PackageStatsTask extends AsyncTask< Void, Integer, ArrayList<AppsListItem> > {
    final PackageCacheManager cacheManager;
    private List<ApplicationInfo> packages;
    int processedCount = 0;

    PackageStatsTask( PackageCacheManager manager ) {
        super();
        cacheManager = manager;
    }

    @Override
    protected ArrayList<AppsListItem> doInBackground(Void... params) {
        // packages was loaded in onPreExecute, which runs before this method. The latch holds one
        // count per package, released by that package's observer callback or by the invoke failure
        // below.
        CountDownLatch latch = new CountDownLatch( packages.size());

        ArrayList<AppsListItem> result = new ArrayList<AppsListItem>();
        // Without the hidden size method there is nothing to ask, and the scan ends empty.
        if (cacheManager.sizeMethod == null) return result;

        try {
            for( ApplicationInfo appInfo : packages ) {
                // spread the scan progress over 25 seconds
                long interval = (long)(25000.0f / packages.size());
                // just in case there are less than 250 packages
                if( interval > 100 ) interval = 100;
                // For 500 packages the interval is 50 ms. For 100 packages it would be 250 ms, but
                // it is capped at 100.
                Thread.sleep( interval );
                try {
                    cacheManager.sizeMethod.invoke(cacheManager.packageManager, appInfo.packageName, new StatsObserver(this, result, latch));
                } catch (InvocationTargetException e) {
                    // This package's callback never comes; its count is taken here.
                    e.printStackTrace();
                    latch.countDown();
                }
            }
            // Waits until every package has been answered, so the returned list is complete. An
            // interrupt ends the wait early and returns what has arrived.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    // lets the stats observer publish progress on this task
    void postProgress( Integer... values ) {
        publishProgress(values);
    }

    protected void reportResult(ArrayList<AppsListItem> result) {
        if( cacheManager.listener != null ) {
            // Runs on the main thread after the worker returns. The totals passed here were built
            // up by the observers during the scan.
            cacheManager.listener.onStatsReady(result, cacheManager.totalCacheSize, cacheManager.blacklistedPackageCount);
        }
        cacheManager.scanning = false;
    }

    protected void reportProgress( Integer... values ) {
        if( cacheManager.listener != null ) {
            // values[0] is the processed count posted by StatsObserver, so the first report reads
            // 1 of packages.size().
            cacheManager.listener.onPackageScanned(values[0], packages.size(), cacheManager.currentPackage, cacheManager.totalCacheSize, cacheManager.blacklistedPackageCount);
        }
    }

    @Override
    protected void onPostExecute( ArrayList<AppsListItem> result ) {
        reportResult(result);
    }

    @Override
    protected void onPreExecute() {
        packages = cacheManager.packageManager.getInstalledApplications( PackageManager.GET_META_DATA );
        cacheManager.totalCacheSize = 0;
        cacheManager.blacklistedPackageCount = 0;
        if( cacheManager.listener != null ) {
            cacheManager.listener.onScanStarted( packages.size() );
        }
    }

    @Override
    protected void onProgressUpdate( Integer... values ) {
        reportProgress(values);
    }
}
