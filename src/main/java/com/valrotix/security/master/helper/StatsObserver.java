/*
 * Binder callback for one getPackageSizeInfo request. It adds the package's cache size to the
 * manager's total, counts the package if the blacklist checker flags it, and posts the processed
 * count. For a successful request it also appends an AppsListItem with label, sizes, version and
 * flags. The shared results list serves as the lock for these updates, because callbacks may
 * arrive on different binder threads. The latch is counted down only after the lock is released,
 * so PackageStatsTask's wait ends once every package is handled.
 */
package com.valrotix.security.master.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.valrotix.security.master.adapter.AppsListItem;
import com.valrotix.security.master.db.AppBlacklistChecker;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

class StatsObserver extends IPackageStatsObserver.Stub {
    final PackageStatsTask task;
    final ArrayList results;
    final CountDownLatch latch;

    StatsObserver(PackageStatsTask task, ArrayList result, CountDownLatch latch) {
        super();
        this.task = task;
        results = result;
        this.latch = latch;

    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            synchronized (results) {
                task.cacheManager.currentPackage = stats.packageName;

                // The cache size is added even when succeeded is false, while the list entry is
                // added only on success.
                task.cacheManager.totalCacheSize += stats.cacheSize;

                boolean blacklisted = AppBlacklistChecker.isBlacklisted(task.cacheManager.context, task.cacheManager.currentPackage);
                if (blacklisted) {
                    task.cacheManager.blacklistedPackageCount++;
                }

                // The count is incremented before it is posted, so the first callback reports 1.
                task.postProgress(++task.processedCount);

                PackageInfo packageInfo;
                boolean isSystem = false;
                // If the package lookup fails, version stays empty and isSystem stays false, and
                // the item is still built below.
                String version = "";
                try {
                    packageInfo = task.cacheManager.packageManager.getPackageInfo(stats.packageName, PackageManager.GET_META_DATA);
                    isSystem = task.cacheManager.isSystemPackage(packageInfo);
                    version = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (succeeded) {
                    try {
                        // allBytes sums cache, code and data, e.g. 5 MB + 20 MB + 10 MB = 35 MB.
                        long allBytes = stats.cacheSize + stats.codeSize + stats.dataSize;
                        ApplicationInfo appInfo = task.cacheManager.packageManager.getApplicationInfo(stats.packageName, PackageManager.GET_META_DATA);
                        results.add(new AppsListItem(
                                stats.packageName,
                                task.cacheManager.packageManager.getApplicationLabel(appInfo).toString(),
                                stats.cacheSize,
                                allBytes,
                                version,
                                isSystem,
                                blacklisted)
                        );
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            synchronized (latch) {
                latch.countDown();
            }
    }


}
