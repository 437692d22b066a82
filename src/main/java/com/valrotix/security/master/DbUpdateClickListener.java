/*
 * Opens the virus-database update dialog when a view is tapped. Before showing it, it sets the
 * activity's dbStatus to 1, builds a fresh DataHelper and stores whether the device is online in
 * isOnline. DbUpdateDelayedTask later branches on that stored flag and does not check again.
 */
package com.valrotix.security.master;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.db.DataHelper;

class DbUpdateClickListener implements View.OnClickListener {
    final MainActivity activity;

    DbUpdateClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dbStatus = 1;
        this.activity.dataHelper = new DataHelper(this.activity.getApplicationContext());
        this.activity.isOnline = this.activity.dataHelper.isOnline();
        // The custom image type is needed for setCustomImage below.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        // The Check button gets a DbUpdateCheckListener that holds this listener, so later steps
        // can reach the activity through it.
        sweetAlertDialog.setTitleText(this.activity.getString(R.string.dbupdate_title)).setContentText(this.activity.getString(R.string.dbupdate_click_to_check)).setCustomImage(R.drawable.db_update).setConfirmText(this.activity.getString(R.string.dbupdate_check)).setConfirmClickListener(new DbUpdateCheckListener(this)).show();
    }
}
