/*
 * Unit checks under Robolectric for the app's resource parsers, its parcelable app list item and
 * its AntivirusState preferences. xml() builds resource XML in memory for the two parsers. The
 * list item is written to a Parcel and read back. AntivirusState is driven through visits, scan
 * times and the definitions version.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.valrotix.security.master.adapter.AppsListItem;
import com.valrotix.security.master.db.Vulnerability;
import com.valrotix.security.master.helper.ResourceRangeParser;
import com.valrotix.security.master.helper.StringListReader;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the given elements in an XML declaration and a resources root, encoded as UTF-8, so
     * each test passes only the children it cares about.
     */
    private static ByteArrayInputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>" + body + "</resources>")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void blacklistReaderKeepsEveryItemInOrder() throws Exception {
        ByteArrayInputStream in = xml("<string-array name=\"a\"><item>one</item><item>two</item></string-array>"
                + "<string-array name=\"b\"><item>three</item></string-array>");
        // Items from both arrays come back as one flat list, and the array names a and b play no
        // part.
        assertEquals(Arrays.asList("one", "two", "three"), new StringListReader().read(in));
    }

    @Test
    public void vulnerabilityRangesAreInclusiveAndMalformedEntriesAreDropped() throws Exception {
        // Each array holds a lower SDK, an upper SDK and a path, and bad has a non-numeric lower
        // bound. The note strings between the arrays must be skipped.
        String entries = "<string name=\"note\">x</string>"
                + "<string-array name=\"low\"><item>10</item><item>20</item><item>a.LOW</item></string-array>"
                + "<string name=\"note\">x</string>"
                + "<string-array name=\"bad\"><item>x</item><item>20</item><item>a.BAD</item></string-array>"
                + "<string-array name=\"high\"><item>21</item><item>30</item><item>a.HIGH</item></string-array>";
        // Both ends of low's 10 to 20 range are expected to match, and bad is expected to be
        // dropped rather than fail the parse.
        for (int sdk : new int[] {10, 20}) {
            List<Vulnerability> found = new ResourceRangeParser().parse(xml(entries), sdk);
            assertEquals(1, found.size());
            assertEquals("low", found.get(0).getId());
            assertEquals("a.LOW", found.get(0).getPath());
        }
        // 21 is one past low's upper bound and is high's lower bound, so only high matches.
        assertEquals("high", new ResourceRangeParser().parse(xml(entries), 21).get(0).getId());
        // 31 is above every upper bound, which gives an empty list.
        assertTrue(new ResourceRangeParser().parse(xml(entries), 31).isEmpty());
    }

    @Test
    public void scannedAppSurvivesTheTripBetweenScreensWithoutItsIcon() {
        AppsListItem item = new AppsListItem("com.example.notes", "Notes", 3, 10, "1.2", true, true);
        // An icon is set to show that it is not carried across the parcel.
        item.setIcon(new android.graphics.drawable.ColorDrawable());
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from where
        // writing stopped.
        parcel.setDataPosition(0);
        AppsListItem copy = AppsListItem.CREATOR.createFromParcel(parcel);
        assertEquals("com.example.notes", copy.getPackageName());
        assertEquals("Notes", copy.getApplicationName());
        assertEquals(3, copy.getCacheSize());
        assertEquals(10, copy.getSize());
        assertTrue(copy.isBlacklisted());
        assertNull(copy.getIcon());
    }

    @Test
    public void stateRemembersVisitsAndMeasuresTheScanAge() {
        AntivirusState state = AntivirusState.getInstance(context);
        assertTrue(state.isFirstVisit("ScanActivity"));
        assertFalse(state.isFirstVisit("ScanActivity"));
        assertTrue(state.isScanOutdated());
        long day = 24L * 60 * 60 * 1000;
        // Puts the last scan two days back, in milliseconds as currentTimeMillis gives them.
        state.setLastScanTime(System.currentTimeMillis() - 2 * day);
        assertFalse(state.isScanOutdated());
        // Intervals here are in seconds: one day has passed since a scan two days ago, but three
        // days have not.
        assertTrue(AntivirusState.isIntervalElapsed(24 * 60 * 60, context));
        assertFalse(AntivirusState.isIntervalElapsed(3 * 24 * 60 * 60, context));
        AntivirusState.saveDefinitionsVersion(context, "2.0");
        assertEquals("Virus database 2.0", AntivirusState.getDatabaseInfo(context));
    }
}
