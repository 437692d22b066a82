/*
 * Background task that walks external storage with FileWalker and wraps the found junk files, a
 * status text and the scanned count in a FileScanResult. Its start, progress and result reach
 * JunkScanner's listener on the main thread. Finishing resets the scanner's scanning flag.
 */
package com.valrotix.security.master.helper;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.List;

class StorageScanTask extends AsyncTask< String, ScanProgress, FileScanResult > {
    final JunkScanner scanner;
    private FileWalker walker = null;


    StorageScanTask( JunkScanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    protected FileScanResult doInBackground(String... params) {
        // The counters live on the scanner's shared ScanProgress, so they are reset before each
        // walk; currentPath keeps the last scan's value.
        scanner.progress.scannedCount = 0;
        scanner.progress.junkCount = 0;

        List<File> files = null;
        String error = "";
        boolean success = false;

        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // error is set before the walk, so an exception leaves "Scan error" with success
                // false. Only a completed walk sets "ok".
                error = "Scan error";
                walker = new FileWalker( this );
                File rootDir = Environment.getExternalStorageDirectory();
                files = walker.walkDirectory( rootDir );
                success = true;
                error = "ok";
            } catch (Exception e) {
                success = false;
            }
        } else {
            error = "External storage not available";
        }


        // When storage is not mounted, files stays null and the count is the 0 set above.
        return new FileScanResult( success, error, files, scanner.progress.scannedCount );
    }

    // lets the file walker publish progress on this task
    void postProgress(ScanProgress... values) {
        publishProgress(values);
    }

    protected void reportScanResult(FileScanResult result) {
        if( scanner.listener != null ) {
            scanner.listener.onScanFinished(result);
        }
        scanner.scanning = false;

    }

    protected void reportScanProgress(ScanProgress... values) {
        if( scanner.listener != null ) {
            scanner.listener.onScanProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(FileScanResult result) {
        reportScanResult(result);
    }

    @Override
    protected void onPreExecute() {
        if( scanner.listener != null ) {
            scanner.listener.onScanStart();
        }
    }

    @Override
    protected void onProgressUpdate(ScanProgress... values) {
        reportScanProgress(values);
    }
}
