/*
 * Handles "No thanks" in the rate prompt: it cancels the dialog and hides RateDialogListener's
 * layout. Unlike the Rate and Share handlers, it leaves the rated state untouched.
 */
package com.valrotix.security.master;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

class RateCancelListener implements SweetAlertDialog.OnSweetClickListener {
    final RateDialogListener parent;

    RateCancelListener(RateDialogListener rateDialogListener) {
        this.parent = rateDialogListener;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.cancel();
        this.parent.layout.setVisibility(View.GONE);
    }
}
