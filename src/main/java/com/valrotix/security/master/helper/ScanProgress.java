/*
 * Mutable progress record for the file scan. JunkScanner keeps one instance, which FileWalker
 * updates and StorageScanTask publishes to the listener.
 */
package com.valrotix.security.master.helper;

public class ScanProgress {
    public String currentPath;
    public int scannedCount;
    public int junkCount;

    public ScanProgress( String currentPath, int scannedCount, int junkCount ) {
        this.currentPath = currentPath;
        this.scannedCount = scannedCount;
        this.junkCount = junkCount;
    }
}
