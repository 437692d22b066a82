/*
 * Handles Share in the rate prompt. It builds a Facebook link share that points to this app's
 * Google Play page, found by its package name, and opens the share dialog. It then closes the
 * prompt and hides its layout.
 */
package com.valrotix.security.master;

import android.net.Uri;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valrotix.security.master.prefs.AntivirusState;

class ShareRateListener implements SweetAlertDialog.OnSweetClickListener {
    final RateDialogListener parent;

    ShareRateListener(RateDialogListener rateDialogListener) {
        this.parent = rateDialogListener;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.parent.activity.getApplicationContext().getPackageName())).build();
        ShareDialog.show(this.parent.activity, content);
        sweetAlertDialog.cancel();
        // Sharing counts as rated, whether or not the share is completed. A later
        // RateDialogListener click therefore just closes the dialog and does not ask again.
        AntivirusState.setRated(this.parent.context, true);
        this.parent.layout.setVisibility(View.GONE);
    }
}
