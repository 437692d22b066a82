package com.valrotix.security.master.helper;

import java.io.File;
import java.util.List;

/**
 * Outcome of a file scan: StorageScanTask builds it and ScanFilesActivity reads it.
 */
public class FileScanResult {
    public final boolean success;
    public final String error;
    public final List<File> files;
    public final int foundCount;

    public FileScanResult( boolean success, String error, List<File> files, int foundCount ) {
        this.success = success;
        this.error = error;
        this.files = files;
        this.foundCount = foundCount;
    }
}
