/*
 * Lets any view open MainActivity's options menu on a tap by calling the activity's
 * openOptionsMenu.
 */
package com.valrotix.security.master;

import android.view.View;

class OpenOptionsMenuListener implements View.OnClickListener {
    final MainActivity activity;

    OpenOptionsMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openOptionsMenu();
    }
}
