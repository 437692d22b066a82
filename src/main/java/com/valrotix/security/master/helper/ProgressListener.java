/*
 * Callback that receives a progress value as a float.
 */
package com.valrotix.security.master.helper;

public interface ProgressListener {
    public void onProgress( float progress );
}
