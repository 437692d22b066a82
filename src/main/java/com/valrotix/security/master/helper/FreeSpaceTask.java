/*
 * Background task that frees app caches through the hidden freeStorageAndNotify method found by
 * PackageCacheManager. The worker thread blocks on a latch until RemoveCompletedObserver signals
 * that the request has finished. On the main thread the task then calls the listener's
 * onCacheCleared and resets the manager's clearing flag.
 */
package com.valrotix.security.master.helper;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

class FreeSpaceTask extends AsyncTask<Long, String, Long> {
    final PackageCacheManager cacheManager;

    FreeSpaceTask( PackageCacheManager manager) {
        super();
        cacheManager = manager;
    }

    @Override
    protected Long doInBackground(Long... params) {
        // Without the hidden free-storage method nothing can be asked; the count is passed on.
        if (cacheManager.freeStorageMethod == null) return params[0];
        CountDownLatch latch = new CountDownLatch(1);
        StatFs internalStats = new StatFs( Environment.getDataDirectory().getAbsolutePath() );
        try {
            Thread.sleep( 3000 );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Free bytes on the data partition are read after a 3000 ms pause. The cast to long before
        // the multiply keeps large block counts from overflowing int.
        long freeSpace = (long) internalStats.getFreeBlocks()*internalStats.getBlockSize();
        try {
            // The target passed on is the current free space plus twice the scanned cache total.
            // For example, 1,000 MB free and 200 MB of cache asks for 1,400 MB.
            cacheManager.freeStorageMethod.invoke(cacheManager.packageManager, freeSpace + 2*params[0], new RemoveCompletedObserver(this, latch));
            latch.await();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The result is the requested cache total, not a measured amount, and it is the figure
        // onCacheCleared receives.
        return params[0];
    }

    protected void reportFreed( Long freedSpace ) {
        if( cacheManager.listener != null ) {
            cacheManager.listener.onCacheCleared(freedSpace);
        }
        cacheManager.clearing = false;
    }

    @Override
    protected void onPostExecute(Long freedSpace) {
        reportFreed(freedSpace);
    }

    @Override
    protected void onPreExecute() {
        if( cacheManager.listener != null ) {
            cacheManager.listener.onCleanStart();
        }
    }

}
