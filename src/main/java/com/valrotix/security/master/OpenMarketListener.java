package com.valrotix.security.master;

import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.prefs.AntivirusState;

class OpenMarketListener implements SweetAlertDialog.OnSweetClickListener {
    final RateDialogListener parent;

    OpenMarketListener(RateDialogListener rateDialogListener) {
        this.parent = rateDialogListener;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        this.parent.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.parent.activity.getApplicationContext().getPackageName())));
        sweetAlertDialog.cancel();
        // Marked rated once the store opens; whether the user actually rates is not known.
        AntivirusState.setRated(this.parent.context, Boolean.valueOf(true));
        this.parent.layout.setVisibility(8);
    }
}
