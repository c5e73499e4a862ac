/*
 * Opens the intro screen, taps its log-in button and starts the log-in pop-up from the intent the
 * intro fired. It then fills the two fields and submits. Results are checked through the session
 * state, the server's request log and the activity started next. The cases cover the successful
 * path to the main screen, a wrong password with the recovery offer, and the form's refusal of an
 * empty field.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: logging in from the intro's log-in button with nickname or e-mail address and password. */
public class LoginFragmentTest extends AppTestBase {

    /**
     * The member is registered before anything opens, so every case logs in against a known
     * account.
     */
    private BasePopUpActivity openLogin() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_login_button).performClick();
        return open(nextStarted(intro));
    }

    private static void type(BasePopUpActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
    }

    @Test
    public void loginStoresTheTokenChecksTheTermsAndOpensMainWithTheUsersData() throws Exception {
        BasePopUpActivity login = openLogin();
        type(login, "Anna", "geheim123");
        login.findViewById(R.id.login_login).performClick();
        // A correct log-in requests an OAuth token and the user's tasks, then starts MainActivity;
        // opening that intent shows the greeting with the nickname.
        Intent next = nextStarted(login);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionHandler.getInstance().isLoggedIn());
        assertTrue(server.getRequests().contains("POST /oauth/v2/token"));
        assertTrue(server.getRequests().contains("GET /api/users/tasks/"));
        MainActivity main = open(next);
        idle(1000);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Hallo Anna!"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndOffersRecoveryForAKnownAddress() throws Exception {
        BasePopUpActivity login = openLogin();
        // The e-mail address instead of the nickname, with a wrong password: the error is set on
        // the password field and, because the address is known, a recovery offer follows.
        type(login, "anna@example.de", "falsch");
        login.findViewById(R.id.login_login).performClick();
        idle(1000);

        assertEquals(login.getString(R.string.error_typo), ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        assertFalse(SessionHandler.getInstance().isLoggedIn());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_recovery_alert_title), shadowOf(offer).getTitle().toString());
        // Accepting the offer makes the server record one reset for exactly that address, after
        // which a confirmation dialog appears.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("[anna@example.de]", server.getPasswordResets().toString());
        assertEquals(login.getString(R.string.dialog_title_password_recovery_send),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedByTheForm() throws Exception {
        BasePopUpActivity login = openLogin();
        type(login, "", "geheim123");
        // With an empty field the log-in button is disabled.
        assertFalse(login.findViewById(R.id.login_login).isEnabled());
        // the keyboard's done key bypasses the button
        ((EditText) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);

        // The done key still runs the form's check: the empty field gets the empty-field error and
        // no token request reaches the server.
        assertNotNull(((EditText) login.findViewById(R.id.login_email)).getError());
        assertEquals(login.getString(R.string.error_empty), ((EditText) login.findViewById(R.id.login_email)).getError().toString());
        assertFalse(server.getRequests().contains("POST /oauth/v2/token"));
    }
}
