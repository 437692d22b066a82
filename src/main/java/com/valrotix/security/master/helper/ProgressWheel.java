package com.valrotix.security.master.helper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The spinner of the file scan and results screens: an arc that spins between startSpinning and
 * stopSpinning, drawn by the materialish-progress wheel.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startSpinning() {
        spin();
    }
}
