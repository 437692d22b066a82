/*
 * Callback contract through which the app cache scan and the cache clearing report their stages to
 * one listener: scan start with the package count, each scanned package, the final stats, clean
 * start, and the cleared byte figure.
 */
package com.valrotix.security.master.helper;

import com.valrotix.security.master.adapter.AppsListItem;

import java.util.ArrayList;

public interface CleanerListener {
        public void onCleanStart();
        public void onScanStarted(int packageCount);
        public void onStatsReady(ArrayList<AppsListItem> items, long totalCacheSize, int blacklistedPackages);
        public void onPackageScanned( int scannedIndex, int packagesCount, String currentPackage, long cacheSize, int blacklistedPackages );
        public void onCacheCleared(long freeSpace);
    }
