/*
 * Runs VirusDefsDownloader.checkForUpdate on a background thread as AsyncTask's doInBackground.
 * Then, back on the UI thread, it rewrites MainActivity's virusDbText with the database info from
 * AntivirusState.
 */
package com.valrotix.security.master;

import android.os.AsyncTask;

import com.valrotix.security.master.db.VirusDefsDownloader;
import com.valrotix.security.master.prefs.AntivirusState;

class UpdateDefinitionsTask extends AsyncTask<Void, Void, Long> {
    final MainActivity activity;

    UpdateDefinitionsTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return new VirusDefsDownloader(this.activity).checkForUpdate();
    }

    @Override
    protected void onPostExecute(Long count) {
        this.activity.virusDbText.setText(AntivirusState.getDatabaseInfo(this.activity));
    }
}
