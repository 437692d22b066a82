/*
 * Process-wide holder for one external storage junk scan, run by a StorageScanTask. It keeps the
 * listener, the ScanProgress object that the task and FileWalker update, and the scanning flag
 * that the task resets when it finishes.
 */
package com.valrotix.security.master.helper;

import android.content.Context;
import android.os.AsyncTask;

// singleton class

public class JunkScanner {
    private static JunkScanner instance = null;
    static Context context;
    boolean scanning = false;
    private AsyncTask scanTask = null;
    ScanListener listener = null;
    ScanProgress progress = new ScanProgress("", 0, 0 );


    private JunkScanner() {
    }

    public static JunkScanner getInstance(Context context) {
        // Each call replaces the static context, which FileWalker reads for its blacklist checks,
        // even when the instance already exists.
        JunkScanner.context = context;
        if( instance == null ) {
            instance = new JunkScanner();
        }
        return instance;
    }

    public void startScan() {
        this.scanning = true;
        scanTask = new StorageScanTask( this ).execute( null, null );
    }

    public void setListener( ScanListener listener ) {
        this.listener = listener;
    }

    public void cancel() {
        this.listener = null;
        if( scanTask != null ) scanTask.cancel(true);
    }

}
