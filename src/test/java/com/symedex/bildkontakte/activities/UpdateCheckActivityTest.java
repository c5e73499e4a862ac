package com.symedex.bildkontakte.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.symedex.bildkontakte.AppTestBase;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the launcher asks /api/version/ and stops for a forced update or shows the maintenance intro. */
public class UpdateCheckActivityTest extends AppTestBase {

    private UpdateCheckActivity launch() {
        return Robolectric.buildActivity(UpdateCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogInsteadOfTheApp() throws Exception {
        server.setAllowedVersions("1.17.1", "1.18.0");
        server.setForceUpdate(true, 0);
        UpdateCheckActivity launcher = launch();
        idle(1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals(launcher.getString(R.string.app_update_forced_title), shown.getTitle().toString());
        assertTrue(server.getRequests().contains("POST /api/version/"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("de.velvetia.bildkontakte"));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void maintenanceShowsTheIntroInMaintenanceMode() throws Exception {
        server.setMaintenance(true);
        UpdateCheckActivity launcher = launch();
        Intent intro = nextStarted(launcher);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("maintenance_active", false));
        System.out.println("then: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        IntroActivity screen = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.intro_maintenance).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.intro_buttons).getVisibility());
        System.out.println(visibleTexts(screen.getWindow().getDecorView()));
    }
}
