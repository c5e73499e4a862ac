/*
 * Tests logging out from the drawer: confirming the dialog must start IntroActivity, make the
 * server reject the old access token and clear the app's session. logOutFromDrawer holds the
 * shared steps, so both tests go through the confirmation dialog. A restart afterwards, from the
 * launcher intent through UpdateCheckActivity and MainActivity, must end in the intro again. The
 * second test ends the server session first and expects the local logout to succeed anyway.
 */
package com.symedex.bildkontakte.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.activities.UpdateCheckActivity;
import com.symedex.bildkontakte.data.SessionHandler;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 29: log out from the drawer; the server forgets the token, the app its session, the intro shows. */
public class LogoutTest extends MemberTestBase {

    /**
     * Row 14 opens drawer section 15, the logout entry.
     */
    private static final int LOGOUT_ROW = 14;

    /**
     * The drawer row opens a confirmation alert; its title is checked before the positive button
     * is pressed, and IntroActivity must be started afterwards.
     */
    private static void logOutFromDrawer(MainActivity main) throws Exception {
        tapDrawerRow(main, LOGOUT_ROW);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.navigation_logout_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(nextStarted(main, IntroActivity.class));
    }

    @Test
    public void logoutFromTheDrawerShowsTheIntroAndRevokesTheToken() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        // The token is taken while logged in so the server can be asked about it after the logout.
        String token = SessionHandler.getInstance().getAccessToken();
        assertTrue(server.isTokenValid(token));

        logOutFromDrawer(main);
        assertFalse(server.isTokenValid(token));
        assertFalse(SessionHandler.getInstance().isLoggedIn());

        // a restart: the launcher leads through MainActivity to the intro
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(UpdateCheckActivity.class.getName(), launch.getComponent().getClassName());
        // Each open starts the launched activity and nextStarted picks the one it started:
        // UpdateCheckActivity leads to MainActivity, which without a session leads to
        // IntroActivity.
        assertNotNull(nextStarted(open(nextStarted(open(launch), MainActivity.class)), IntroActivity.class));
    }

    @Test
    public void aSessionTheServerAlreadyEndedLogsOutToo() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        // With the tokens already revoked on the server, the logout must still clear the local
        // session.
        server.revokeTokens("Anna");
        logOutFromDrawer(main);
        assertFalse(SessionHandler.getInstance().isLoggedIn());
    }
}
