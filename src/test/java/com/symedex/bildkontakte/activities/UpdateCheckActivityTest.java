/*
 * Starts the launcher activity with a MAIN/LAUNCHER intent against a test server set up for either
 * a forced update or maintenance. A forced update must show only the update dialog, whose positive
 * button opens the store page and finishes the launcher. Maintenance is followed from the launcher
 * through MainActivity to the intro, which hides its buttons and shows the maintenance view
 * instead.
 */
package com.symedex.bildkontakte.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.symedex.bildkontakte.AppTestBase;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the launcher asks /api/version/ and stops for a forced update; maintenance shows the intro in maintenance mode. */
public class UpdateCheckActivityTest extends AppTestBase {

    /**
     * setup runs create, start and resume, so the version request has already been sent when this
     * returns.
     */
    private static UpdateCheckActivity launch() {
        return Robolectric.buildActivity(UpdateCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogInsteadOfTheApp() throws Exception {
        server.setAllowedVersions("1.17.1", "1.18.0");
        server.setForceUpdate(true, 0);
        UpdateCheckActivity launcher = launch();
        // One second of idle time lets the version answer arrive and the dialog appear.
        idle(1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.app_update_forced_title), shadowOf(dialog).getTitle().toString());
        // Nothing may be started while the dialog is up; the string is the failure message.
        assertNull("no way into the app", shadowOf(launcher).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name.
        assertEquals("market://details?id=de.velvetia.bildkontakte", store.getDataString());
        // The store page must be the only activity started, and the launcher must be finishing, so
        // no path leads into the app.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void maintenanceShowsTheIntroInMaintenanceMode() throws Exception {
        server.setMaintenance(true);
        // Under maintenance the launcher still starts MainActivity, and MainActivity is the one
        // that starts the intro.
        MainActivity main = open(nextStarted(launch(), MainActivity.class));
        IntroActivity intro = open(nextStarted(main, IntroActivity.class));
        idle(500);

        // The maintenance view must be visible and the button group gone, so a user cannot
        // register or log in.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_maintenance).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.intro_buttons).getVisibility());
    }
}
