/*
 * Binder callback for the free-storage request. It releases FreeSpaceTask's latch once the system
 * reports completion, whatever the success flag says.
 */
package com.valrotix.security.master.helper;

import android.content.pm.IPackageDataObserver;

import java.util.concurrent.CountDownLatch;

class RemoveCompletedObserver extends IPackageDataObserver.Stub {
    final FreeSpaceTask task;
    final CountDownLatch latch;

    RemoveCompletedObserver(FreeSpaceTask task, CountDownLatch latch) {
        super();
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        latch.countDown();
    }
}
