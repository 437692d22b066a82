/*
 * Callback for the storage junk scan: its start, each progress step, and the final result.
 */
package com.valrotix.security.master.helper;

public interface ScanListener {
        void onScanStart();
        void onScanFinished(FileScanResult result);
        void onScanProgress(ScanProgress progress);
    }
