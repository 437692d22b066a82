/*
 * Orders AppsListItem values by application name without regard to case, so "battery" sorts before
 * "Flashlight"; a null name on either side throws NullPointerException.
 */
package com.valrotix.security.master;

import com.valrotix.security.master.adapter.AppsListItem;

import java.util.Comparator;

class AppsListNameComparator implements Comparator<AppsListItem> {
    final ScanResultsActivity activity;

    AppsListNameComparator(ScanResultsActivity scanResultsActivity) {
        this.activity = scanResultsActivity;
    }

    @Override
    public int compare(AppsListItem first, AppsListItem second) {
        return first.getApplicationName().compareToIgnoreCase(second.getApplicationName());
    }
}
