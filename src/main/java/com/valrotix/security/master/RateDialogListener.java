package com.valrotix.security.master;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.prefs.AntivirusState;

/**
 * Turns the dialog it is attached to into the rating prompt, unless the app is already marked
 * rated.
 */
class RateDialogListener implements SweetAlertDialog.OnSweetClickListener {
    final VulnerabilitiesActivity activity;
    final Context context;
    final LinearLayout layout;

    RateDialogListener(VulnerabilitiesActivity activity, Context context, LinearLayout linearLayout) {
        this.activity = activity;
        this.context = context;
        this.layout = linearLayout;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Already rated: just close the dialog and hide the prompt
        if (AntivirusState.isRated(this.context)) {
            sweetAlertDialog.cancel();
            // Hidden as GONE, so the prompt layout also gives up its space.
            this.layout.setVisibility(View.GONE);
            return;
        }
        // Reuses the same dialog instance. Each button handler gets this listener so it can reach
        // activity, context and layout.
        sweetAlertDialog.setTitleText(this.context.getString(R.string.rate_us)).setContentText(this.context.getString(R.string.rate_us_message)).setConfirmText(this.context.getString(R.string.rate)).setConfirmClickListener(new OpenMarketListener(this)).setNeutralText(this.context.getString(R.string.share)).setNeutralClickListener(new ShareRateListener(this)).setCancelText(this.context.getString(R.string.no_thanks)).showCancelButton(true).setCancelClickListener(new RateCancelListener(this)).changeAlertType(SweetAlertDialog.NORMAL_TYPE);
    }
}
