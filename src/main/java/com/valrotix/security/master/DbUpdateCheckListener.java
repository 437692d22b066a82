/*
 * Handles the Check button of the update dialog. It turns that same dialog into a loading state
 * with an animated image and "Loading..." text. It then schedules DbUpdateDelayedTask, which
 * rewrites the dialog with the online or offline result once the delay has passed.
 */
package com.valrotix.security.master;

import android.os.Handler;

import cn.pedant.SweetAlert.SweetAlertDialog;

class DbUpdateCheckListener implements SweetAlertDialog.OnSweetClickListener {
    final DbUpdateClickListener parent;

    DbUpdateCheckListener(DbUpdateClickListener dbUpdateClickListener) {
        this.parent = dbUpdateClickListener;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.setCustomImage(R.drawable.loading_animation).setContentText("").setConfirmText("Loading...").changeAlertType(SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        // The Handler uses the clicking (UI) thread's looper. The result appears after
        // MainActivity.dbUpdateDelay milliseconds.
        new Handler().postDelayed(new DbUpdateDelayedTask(this, sweetAlertDialog), MainActivity.dbUpdateDelay);
    }
}
