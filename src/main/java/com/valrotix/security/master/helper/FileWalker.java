/*
 * Walks a directory tree with Commons IO's DirectoryWalker and collects the files that the
 * blacklist checker flags as junk, for a StorageScanTask. Each visited file updates the counters
 * and path in the scanner's shared ScanProgress and publishes that progress through the task. A
 * cancelled task stops the walk by throwing CancelException.
 */
package com.valrotix.security.master.helper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

import com.valrotix.security.master.db.FileBlacklistChecker;

public class FileWalker extends DirectoryWalker<File> {
    final StorageScanTask task;

    public FileWalker( StorageScanTask task ) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    public List<File> walkDirectory( File rootDir ) {
        List<File> externalFiles = new ArrayList<File>();
        try {
            // CancelException is an IOException, so a cancel also ends up in this catch, and the
            // files collected so far are returned.
            walk(rootDir, externalFiles);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return externalFiles;
    }

    @Override
    protected void handleFile(File file, int depth, Collection<File> results) throws CancelException {
        if( task.isCancelled() ) throw new CancelException( file, depth );
        if( FileBlacklistChecker.isBlacklistedFile( JunkScanner.context, file ) ) {
            results.add( file );
            task.scanner.progress.junkCount++;
        }
        try {
            // The 10 ms pause per file slows the walk, so 1000 files take at least 10 seconds.
            Thread.sleep(10);   //stagger the scan
        } catch (InterruptedException e) {
            //we don't care!
        }

        task.scanner.progress.scannedCount++;
        task.scanner.progress.currentPath = file.toString();
        task.postProgress( task.scanner.progress );
    }

    @Override
    protected void handleCancelled(File startDirectory, Collection results, CancelException cancel) {
    }
}
