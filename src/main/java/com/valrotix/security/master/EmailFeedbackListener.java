package com.valrotix.security.master;

import android.view.View;

import com.feedback.FeedbackDialog;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.valrotix.security.master.prefs.AntivirusState;

class EmailFeedbackListener implements View.OnClickListener {
    final MainActivity activity;
    final FloatingActionMenu panel;

    EmailFeedbackListener(MainActivity mainActivity, FloatingActionMenu panelView) {
        this.activity = mainActivity;
        this.panel = panelView;
    }

    @Override
    public void onClick(View view) {
        // Opens feedback addressed to the R.string.email resource.
        new FeedbackDialog(this.activity, this.activity.getResources().getString(R.string.email)).setEnabled(true).setThreshold(4).show(0);
        // Sending feedback also counts as rated. The menu closes at once, whether or not the
        // dialog is completed.
        AntivirusState.setRated(this.activity, true);
        this.panel.close(true);
    }
}
