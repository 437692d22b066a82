/*
 * Shared holder for the app cache scan and clear. It looks up the package manager's hidden
 * getPackageSizeInfo and freeStorageAndNotify methods by reflection. It starts PackageStatsTask
 * and FreeSpaceTask, which call those methods and write the running totals, current package and
 * busy flags kept here. Results go to a single CleanerListener. cancelTasks drops the listener
 * before cancelling, so later task callbacks find it null and report nothing.
 */
package com.valrotix.security.master.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.reflect.Method;

public class PackageCacheManager {
    private static PackageCacheManager instance = null;
    PackageManager packageManager;
    Method freeStorageMethod;
    Method sizeMethod;
    static Context context;
    CleanerListener listener = null;
    boolean scanning = false;
    boolean clearing = false;
    String currentPackage = "";
    long totalCacheSize = 0;
    int blacklistedPackageCount = 0;
    private AsyncTask scanTask = null;
    private AsyncTask clearTask = null;

    private PackageCacheManager(PackageManager packageManager){
        this.packageManager = packageManager;
        this.totalCacheSize = 0;
        this.blacklistedPackageCount = 0;

        try {
            // A failed lookup leaves that method null, and a failure on the size method also
            // leaves the free method unset. Both tasks check for null and skip their work.
            sizeMethod = this.packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class );
            freeStorageMethod = this.packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static PackageCacheManager getInstance(PackageManager packageManager, Context context) {
        // The context is replaced on every call, while the package manager is taken only on the
        // first.
        PackageCacheManager.context = context;
        if( instance == null ) {
            instance = new PackageCacheManager( packageManager );
        }
        return instance;
    }

    boolean isSystemPackage(PackageInfo pkgInfo) {
        // A package counts as system only when its APK lies outside /data/app/ and the system flag
        // is set, so a flagged app installed under /data/app/ is not counted.
        return !pkgInfo.applicationInfo.sourceDir.startsWith("/data/app/") &&
                ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public void startScan() {
        this.scanning = true;
        scanTask = new PackageStatsTask( this ).execute();

    }


    public void freeStorage(long bytesToClear) {
        this.clearing = true;
        clearTask = new FreeSpaceTask( this ).execute( bytesToClear);
    }

    public void setListener( CleanerListener listener ) {
        this.listener = listener;
    }

    public void cancelTasks() {
        this.listener = null;
        if( scanTask != null ) scanTask.cancel( true );
        if( clearTask != null ) clearTask.cancel( true );
    }

}
