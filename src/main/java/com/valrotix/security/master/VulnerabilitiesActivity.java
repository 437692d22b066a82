/*
 * Builds the list only once, in onCreate, from the records BlacklistStorage reads out of
 * vulnerabilities.xml with the running SDK level passed in. It skips records that AntivirusState
 * has marked fixed. Each row carries its Vulnerability as a tag, so the one shared click handler
 * can find which entry was tapped. Lifecycle callbacks report to ActivityMetrics, and the last
 * interaction time is sent on pause.
 */
package com.valrotix.security.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.db.Vulnerability;
import com.valrotix.security.master.metrics.ActivityMetrics;
import com.valrotix.security.master.prefs.AntivirusState;

/**
 * Lists the unfixed vulnerabilities that apply to this SDK level, one row each. Fixing one opens
 * its settings screen, records it fixed and shows a success dialog that leads to the rate prompt.
 */
public class VulnerabilitiesActivity extends Activity implements View.OnClickListener {
    /**
     * Time of the last user interaction in epoch milliseconds, or 0 before any, passed to
     * onActivityPaused.
     */
    long lastInteractionTime = 0L;

    private void showVulnerabilities() {
        LinearLayout list = findViewById(R.id.ll_vulnslist);
        // Counts the rows actually added, so the empty message depends on rows shown and not on
        // records read.
        int shown = 0;
        for (Vulnerability vulnerability : BlacklistStorage.readRecords(this, "vulnerabilities.xml", Build.VERSION.SDK_INT)) {
            if (AntivirusState.isVulnerabilityFixed(this, vulnerability.getId())) {
                continue;
            }
            // Inflated with attachToRoot false, so the parent supplies only layout parameters and
            // addView below is still needed.
            LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.vulnerability_item, list, false);
            row.setTag(vulnerability);
            // The entry's id names its description among the strings; an unknown id shows as is.
            int title = getResources().getIdentifier(vulnerability.getId(), "string", getPackageName());
            ((TextView) row.findViewById(R.id.tv_vulnerability)).setText(title != 0 ? getString(title) : vulnerability.getId());
            row.findViewById(R.id.btn_fix).setOnClickListener(this);
            list.addView(row);
            shown++;
        }
        // Zero rows happens when no record was read or every record was already fixed; tv_novulns
        // is then made visible and is never hidden again here.
        if (shown == 0) {
            findViewById(R.id.tv_novulns).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fix button of a row: the row holds its vulnerability as its tag.
     */
    @Override
    public void onClick(View fixButton) {
        // The button's direct parent must be the inflated row; nesting btn_fix deeper in
        // vulnerability_item would make this cast fail.
        LinearLayout row = (LinearLayout) fixButton.getParent();
        Vulnerability vulnerability = (Vulnerability) row.getTag();
        // getPath is used as the intent action string, so it must name an action some activity
        // handles.
        startActivity(new Intent(vulnerability.getPath()));
        // Stored as soon as the screen is opened, without waiting for the dialog, so the entry
        // stays hidden on later visits even if the dialog is dismissed.
        AntivirusState.setVulnerabilityFixed(this, vulnerability.getId());
        // The confirm button hands this activity and the tapped row to RateDialogListener.
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.vulnerability_fixed)).setContentText(getString(R.string.vulnerability_fixed_message)).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new RateDialogListener(this, this, row)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.onActivityCreated(this);
        setContentView(R.layout.activity_vulnerabilities);
        ActivityMetrics.trackScreenView(this, "VulnerabilitiesActivity screen");
        // Must come after setContentView, because it looks up ll_vulnslist and tv_novulns in that
        // layout.
        showVulnerabilities();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityMetrics.onActivityPaused(this, this.lastInteractionTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMetrics.onActivityResumed(this);
    }

    @Override
    public void onUserInteraction() {
        this.lastInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }
}
