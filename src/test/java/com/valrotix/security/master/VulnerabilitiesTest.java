/*
 * Drives the vulnerabilities screen under Robolectric as a user would, tapping a row's fix button
 * and answering the dialogs that follow. A fix is expected to open a settings screen, record the
 * fix in AntivirusState and show a success dialog. Its OK turns it into a rate prompt until the
 * user has rated or shared. Each test copies the assets and builds a fresh activity in openScreen.
 */
package com.valrotix.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrotix.security.master.db.BlacklistStorage;
import com.valrotix.security.master.prefs.AntivirusState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VulnerabilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VulnerabilitiesActivity activity;

    @Before
    public void openScreen() {
        // Called before setup() so the copy is done before any lifecycle method of the activity
        // runs.
        BlacklistStorage.copyAssetsToStorage(app);
        activity = Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
    }

    private List<LinearLayout> rows() {
        // find lists the root first when it is a LinearLayout, so skipping index 0 and stopping
        // before 3 keeps the next two layouts, the rows. If fewer than three are found, subList
        // throws.
        return Screens.find(activity.findViewById(R.id.ll_vulnslist), LinearLayout.class).subList(1, 3);
    }

    private static String title(LinearLayout row) {
        return ((TextView) row.findViewById(R.id.tv_vulnerability)).getText().toString();
    }

    /** Taps a row's fix button and the success dialog's OK: the rate prompt, unless already rated. */
    private SweetAlertDialog fix(LinearLayout row, String settingsAction) {
        row.findViewById(R.id.btn_fix).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked once and a later call sees the next one.
        assertEquals(settingsAction, shadowOf(activity).getNextStartedActivity().getAction());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // The same dialog object is handed back, and the tests then read it as the rate prompt, so
        // it is expected to change in place after OK.
        return dialog;
    }

    private static void settle() {
        // Advances the paused main looper's clock by two seconds, so delayed tasks run before the
        // visibility checks that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listsApplicableVulnerabilitiesAndFixesThemThroughTheRatePrompt() {
        List<String> titles = new ArrayList<>();
        for (LinearLayout row : rows()) {
            titles.add(title(row));
        }
        // Only these two entries apply at this SDK level, and they are listed in this order.
        assertEquals(List.of("Apps from unknown sources may be installed", "USB debugging may be on"), titles);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_novulns).getVisibility());

        LinearLayout first = rows().get(0);
        SweetAlertDialog prompt = fix(first, "android.settings.SECURITY_SETTINGS");
        assertTrue(AntivirusState.isVulnerabilityFixed(app, "unknown_sources"));
        assertEquals("Rate us", prompt.getTitleText());
        // Cancel closes the prompt without marking the app as rated.
        prompt.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        settle();
        assertEquals(View.GONE, first.getVisibility());
        assertFalse(AntivirusState.isRated(app));

        LinearLayout second = rows().get(1);
        prompt = fix(second, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        prompt.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Confirm in the rate prompt opens the store page through a market URI and records the
        // rating.
        assertEquals("market://details?id=com.valrotix.security.master", shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(AntivirusState.isRated(app));
        settle();
        assertEquals(View.GONE, second.getVisibility());

        // A new activity finds both fixes stored, so no rows remain and the empty-list text shows.
        activity = Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_novulns).getVisibility());
    }

    @Test
    public void shareSendsTheStoreLinkAndALaterFixOnlyCloses() {
        SweetAlertDialog prompt = fix(rows().get(0), "android.settings.SECURITY_SETTINGS");
        // The neutral button shares the store link, and the assertion below expects that to count
        // as rating.
        prompt.findViewById(cn.pedant.SweetAlert.R.id.neutral_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valrotix.security.master", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AntivirusState.isRated(app));

        LinearLayout second = rows().get(1);
        // The app is already rated, so OK on this success dialog is expected only to close it,
        // with no rate prompt.
        SweetAlertDialog dialog = fix(second, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void rateWithNoStoreAppStillClosesThePrompt() {
        LinearLayout first = rows().get(0);
        SweetAlertDialog prompt = fix(first, "android.settings.SECURITY_SETTINGS");
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the market link fails to open; the prompt must close anyway.
        shadowOf(app).checkActivities(true);
        prompt.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        settle();
        assertFalse(prompt.isShowing());
        assertEquals(View.GONE, first.getVisibility());
    }

    @Test
    public void entriesOutsideThisSdkLevelAreNotListed() {
        assertEquals(2, rows().size());
        for (LinearLayout row : Screens.find(activity.findViewById(R.id.ll_vulnslist), LinearLayout.class)) {
            // The null check skips layouts that are not rows, since find also returns the root and
            // any other LinearLayout inside it.
            assertFalse(row.findViewById(R.id.tv_vulnerability) != null && title(row).contains("Stagefright"));
        }
    }
}
