/*
 * Runnable that stops the given CleanerService when run. It is posted after the cache clear
 * finishes.
 */
package com.valrotix.security.master.helper;

class StopServiceRunnable implements Runnable {
    final CleanerService service;

    StopServiceRunnable(CleanerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
