package com.valrotix.security.master;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrotix.security.master.metrics.ActivityMetrics;

/**
 * Opened by InstallServiceReceiver for a blacklisted package named in EXTRA_PCK_NAME: offers to
 * uninstall it or to close.
 */
public class ThreatDialogActivity extends Activity implements View.OnClickListener {
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMetrics.onActivityCreated(this);
        setContentView(R.layout.activity_threat);
        setTitle(R.string.status_threat);
        packageName = getIntent().getStringExtra("EXTRA_PCK_NAME");
        ((TextView) findViewById(R.id.tv_threat)).setText(getString(R.string.threat_message, packageName));
        findViewById(R.id.btn_uninstall).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        ActivityMetrics.trackScreenView(this, "ThreatDialogActivity screen");
    }

    @Override
    public void onClick(View button) {
        // Uninstalling is the system's delete screen for the package; either button closes this.
        if (button.getId() == R.id.btn_uninstall) {
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        }
        finish();
    }
}
