/*
 * Drives the e-mail confirmation step of registration through the UI against the test server. A
 * member whose confirmation is still open is routed by MainActivity through the intro to the
 * confirmation pop-up. There the first test changes the address and then enters the code in the
 * home screen's dialog, and the second tries to switch to an address another member already holds.
 * confirmationScreenOnNextStart builds the starting state both tests share. After each click the
 * tests idle so the server's answers and dialogs settle, then check both the screen and the
 * server's record.
 */
package com.symedex.bildkontakte.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.RegistrationHandler;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: confirming the e-mail address: the confirmation screen, a new address, the code on the home screen. */
public class EmailConfirmationTest extends AppTestBase {

    @Test
    public void changeAddressAndEnterCode() throws Exception {
        // The pop-up shows the address the server holds for Clara, set up in the helper.
        BasePopUpActivity popup = confirmationScreenOnNextStart();
        assertEquals("clara@example.de", ((TextView) popup.findViewById(R.id.email_confirm_email)).getText().toString());

        // a new address: the server sends a new code there
        popup.findViewById(R.id.email_confirm_change).performClick();
        // The change form opens inside the same pop-up, so its fields are looked up on popup after
        // a short idle.
        idle(50);
        ((EditText) popup.findViewById(R.id.change_email_email)).setText("clara.neu@example.de");
        popup.findViewById(R.id.change_email_send).performClick();
        idle(500);
        // Once the send request has had time to finish, the latest alert is the one reporting the
        // change; its positive button returns to the confirmation screen with the new address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("clara.neu@example.de", ((TextView) popup.findViewById(R.id.email_confirm_email)).getText().toString());
        // Changing the address alone does not validate it on the server.
        assertFalse(server.isEmailValidated("Clara"));

        // on to the home screen, where the code is asked for
        popup.findViewById(R.id.email_confirm_next).performClick();
        MainActivity main = open(nextStarted(popup, MainActivity.class));
        idle(1000);
        // The code dialog is a DialogFragment tagged regcode_dialog; its view holds the input, the
        // continue button and, after success, the exit button.
        View regCode = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("regcode_dialog")).getView();
        EditText code = regCode.findViewById(R.id.component_border_text_input_text);
        // A code other than the server's is refused with the error text under the field, and the
        // dialog stays open for another try.
        code.setText("000000");
        regCode.findViewById(R.id.regcode_continue_button).performClick();
        idle(500);
        assertEquals("Bitte überprüfe deine Eingabe und versuche es erneut.",
                ((TextView) regCode.findViewById(R.id.component_border_text_input_error)).getText().toString());
        // The server's real code for Clara validates the address and brings up the success view,
        // whose exit button must then exist.
        code.setText(server.getRegistrationCode("Clara"));
        regCode.findViewById(R.id.regcode_continue_button).performClick();
        idle(500);
        assertTrue(server.isEmailValidated("Clara"));
        assertTrue(regCode.findViewById(R.id.regcode_success_exit_button) != null);
    }

    @Test
    public void takenAddressIsRefused() throws Exception {
        // Dora already owns the address Clara will try to switch to.
        server.addUser("Dora", "dora@example.de", "passwort2");
        BasePopUpActivity popup = confirmationScreenOnNextStart();
        popup.findViewById(R.id.email_confirm_change).performClick();
        idle(50);
        ((EditText) popup.findViewById(R.id.change_email_email)).setText("dora@example.de");
        popup.findViewById(R.id.change_email_send).performClick();
        idle(500);
        // The refusal arrives as an alert titled with dialog_title_typo, and the server keeps
        // Clara's old address.
        assertEquals(popup.getString(R.string.dialog_title_typo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("clara@example.de", server.getEmail("Clara"));
    }

    /** A member who left the registration at the confirmation screen starts the app again. */
    private BasePopUpActivity confirmationScreenOnNextStart() throws Exception {
        server.addUser("Clara", "clara@example.de", "passwort1");
        logIn("clara@example.de", "passwort1");
        // With the confirmation step flagged open, the next app start resumes at that step instead
        // of the home screen.
        RegistrationHandler.getInstance().setEmailConfirmationOpen(true);
        // MainActivity sends them on to the intro and the confirmation screen (create only: it finishes there)
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        IntroActivity intro = open(nextStarted(launch, IntroActivity.class));
        // nextStarted without a class takes whatever the intro started next, here the confirmation
        // pop-up.
        return open(nextStarted(intro));
    }
}
