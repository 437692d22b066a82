package com.valrotix.security.master;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.prefs.AntivirusState;

class OpenMarketListener implements SweetAlertDialog.OnSweetClickListener {
    final RateDialogListener parent;

    OpenMarketListener(RateDialogListener rateDialogListener) {
        this.parent = rateDialogListener;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        try {
            this.parent.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.parent.activity.getApplicationContext().getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No app-store app handles the link; the prompt still closes.
        }
        sweetAlertDialog.cancel();
        // Marked rated once Rate is tapped; whether the store opens and the user actually rates is
        // not known.
        AntivirusState.setRated(this.parent.context, true);
        this.parent.layout.setVisibility(View.GONE);
    }
}
