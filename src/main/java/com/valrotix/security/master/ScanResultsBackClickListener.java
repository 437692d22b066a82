package com.valrotix.security.master;

/**
 * The results screen's back button: back to the main screen, as from the file scan.
 */
class ScanResultsBackClickListener extends ReturnToMainListener {

    ScanResultsBackClickListener(ScanResultsActivity scanResultsActivity) {
        super(scanResultsActivity);
    }
}
