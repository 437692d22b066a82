/*
 * Runs after the loading delay and rewrites the update dialog in place with the outcome. It
 * reaches MainActivity through DbUpdateCheckListener's parent and branches on the isOnline flag
 * that was stored when the dialog opened.
 */
package com.valrotix.security.master;

import cn.pedant.SweetAlert.SweetAlertDialog;

class DbUpdateDelayedTask implements Runnable {
    final SweetAlertDialog dialog;
    final DbUpdateCheckListener parent;

    DbUpdateDelayedTask(DbUpdateCheckListener dbUpdateCheckListener, SweetAlertDialog sweetAlertDialog) {
        this.parent = dbUpdateCheckListener;
        this.dialog = sweetAlertDialog;
    }

    @Override
    public void run() {
        if (this.parent.parent.activity.isOnline) {
            // The download runs in the background. The success dialog below is shown at once and
            // does not wait for the download to finish.
            new UpdateDefinitionsTask(this.parent.parent.activity).execute();
            this.dialog.setTitleText(this.parent.parent.activity.getString(R.string.dbupdated)).setContentText(this.parent.parent.activity.getString(R.string.dbupdate_positive)).setConfirmText(this.parent.parent.activity.getString(R.string.ok)).setConfirmClickListener(null).setConfirmClickListener(new DbUpdateSuccessListener(this)).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            // Returning here stops the offline branch below from overwriting the success state.
            return;
        }
        // Offline branch.
        this.dialog.setTitleText(this.parent.parent.activity.getString(R.string.dbupdate_negative)).setContentText(this.parent.parent.activity.getString(R.string.no_connection)).setConfirmText(this.parent.parent.activity.getString(R.string.ok)).setConfirmClickListener(null).setConfirmClickListener(new DbUpdateFailureListener(this)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }
}
