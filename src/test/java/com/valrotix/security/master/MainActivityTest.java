package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunRestoresDataFilesAndWarns() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String file : new String[] {"blacklist_apps.xml", "blacklist_files.xml", "vulnerabilities.xml"}) {
            assertTrue(file, activity.getFileStreamPath(file).exists());
        }
        assertEquals("Warning", ((TextView) activity.findViewById(R.id.tv_status_title)).getText().toString());
        assertEquals("Virus database 1.0", ((TextView) activity.findViewById(R.id.tv_virusdb)).getText().toString());
    }
}
