/*
 * Checks what happens when the server holds open tasks for a member who logs in. The login pop-up
 * starts TermsUpdateActivity, the test answers it and hands the result back the way the real
 * return path would. logInWithOpenTasks sets up the member and submits the login. answer must then
 * be called once per terms screen, in order, since each call reads the next activity the login
 * started. Accepting both screens finishes the login and opens MainActivity, while declining the
 * first leaves both tasks open and the member logged out.
 */
package com.symedex.bildkontakte.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.activities.TermsUpdateActivity;
import com.symedex.bildkontakte.data.SessionHandler;

import de.velvetia.bildkontakte.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 8: new terms and privacy notice to accept after logging in (the login screen starts them). */
public class TermsUpdateTest extends AppTestBase {

    @Test
    public void acceptTermsAndPrivacyNoticeAfterLogin() throws Exception {
        BasePopUpActivity login = logInWithOpenTasks();
        // Two answers, one for each open task.
        answer(login, true);
        answer(login, true);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(Collections.emptyList(), server.getOpenTasks("Greta"));
        assertTrue(SessionHandler.getInstance().isLoggedIn());
    }

    @Test
    public void decliningKeepsTheTaskOpen() throws Exception {
        BasePopUpActivity login = logInWithOpenTasks();
        answer(login, false);
        // The server reports the tasks as conditions and privacy_notice, though they were added as
        // terms and privacy.
        assertEquals("[conditions, privacy_notice]", server.getOpenTasks("Greta").toString());
        assertFalse(SessionHandler.getInstance().isLoggedIn());
        // After a decline the login pop-up starts nothing further.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** Logs in through the intro's log-in screen as a member with new terms and a new privacy notice to accept. */
    private BasePopUpActivity logInWithOpenTasks() throws Exception {
        server.addUser("Greta", "greta@example.de", "passwort1");
        server.addOpenTask("Greta", "terms");
        server.addOpenTask("Greta", "privacy");
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_login_button).performClick();
        BasePopUpActivity login = open(nextStarted(intro));
        ((EditText) login.findViewById(R.id.login_email)).setText("Greta");
        ((EditText) login.findViewById(R.id.login_password)).setText("passwort1");
        // The login field takes the nickname here, not the e-mail.
        login.findViewById(R.id.login_login).performClick();
        return login;
    }

    /** Accepts or declines the terms screen the login screen opens next, and hands its answer back. */
    private void answer(BasePopUpActivity login, boolean accept) throws Exception {
        Intent intent = nextStarted(login);
        assertEquals(TermsUpdateActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the whole lifecycle with the intent the login started, so the screen shows
        // what that intent carries.
        TermsUpdateActivity terms = Robolectric.buildActivity(TermsUpdateActivity.class, intent).setup().get();
        if (accept) {
            terms.findViewById(R.id.termsAcceptCheckbox).performClick();
            terms.findViewById(R.id.termsAcceptButton).performClick();
        } else {
            terms.findViewById(R.id.termsDeclineButton).performClick();
        }
        idle(300);
        // Either answer finishes the terms screen.
        assertTrue(terms.isFinishing());
        // Robolectric does not carry results between activities by itself, so the terms screen's
        // result code is passed to the login by hand, without data.
        shadowOf(login).receiveResult(intent, shadowOf(terms).getResultCode(), null);
        idle(50);
    }
}
