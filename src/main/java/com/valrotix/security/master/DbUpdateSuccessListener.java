/*
 * Closes the success dialog when OK is tapped. If MainActivity's interstitial ad has finished
 * loading, it is shown; an ad that has not loaded yet is skipped, not waited for.
 */
package com.valrotix.security.master;

import cn.pedant.SweetAlert.SweetAlertDialog;

class DbUpdateSuccessListener implements SweetAlertDialog.OnSweetClickListener {
    final DbUpdateDelayedTask parent;

    DbUpdateSuccessListener(DbUpdateDelayedTask dbUpdateDelayedTask) {
        this.parent = dbUpdateDelayedTask;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        if (this.parent.parent.parent.activity.interstitialAd.isLoaded()) {
            this.parent.parent.parent.activity.interstitialAd.show();
        }
    }
}
