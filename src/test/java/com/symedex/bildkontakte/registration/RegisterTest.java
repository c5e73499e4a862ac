/*
 * Tests registration started from the intro's register button. openFormWithNickname opens the
 * quick form and types a nickname. The first test then fills in password and e-mail and completes
 * the profile screen. It checks that the server stored the member, that the app logged in, and
 * that the intro moves on to the photo step. The second test checks each field error on the quick
 * form and the dialog behind it. The helper keeps the intro in a field so the first test can ask
 * what it starts after the profile pop-up finishes.
 */
package com.symedex.bildkontakte.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.fragments.LoginFragment;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: registering from the intro's register button, the quick form and then the profile. */
public class RegisterTest extends AppTestBase {

    /**
     * Set by openFormWithNickname; registerFromIntro reads from it the activity the intro starts
     * once the profile pop-up is done.
     */
    private IntroActivity intro;

    /** Opens the quick form from the intro and types a nickname, which is checked when the field is left. */
    private BasePopUpActivity openFormWithNickname(String nickname) throws Exception {
        intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_register_button).performClick();
        BasePopUpActivity form = open(nextStarted(intro));
        EditText field = form.findViewById(R.id.register_username);
        // The nickname is checked when focus leaves its field, so focus moves to the password
        // field and the idle lets the server's suggestNickname answer arrive before returning.
        field.requestFocus();
        field.setText(nickname);
        form.findViewById(R.id.register_password).requestFocus();
        idle(300);
        return form;
    }

    @Test
    public void registerFromIntro() throws Exception {
        BasePopUpActivity form = openFormWithNickname("Anna_K");
        // The nickname check is a POST with the nickname in the path.
        assertTrue(server.getRequests().contains("POST /api/suggestNickname/Anna_K/"));
        ((EditText) form.findViewById(R.id.register_password)).setText("geheim123");
        ((EditText) form.findViewById(R.id.register_password_repeat)).setText("geheim123");
        ((EditText) form.findViewById(R.id.register_email)).setText("anna@example.de");
        form.findViewById(R.id.register_create_profile).performClick();

        // Creating the profile opens a second pop-up, started by the form.
        BasePopUpActivity profile = open(nextStarted(form));
        ((Spinner) profile.findViewById(R.id.create_profile_gender_spinner)).setSelection(0);        // Frau
        ((Spinner) profile.findViewById(R.id.create_profile_search_gender_spinner)).setSelection(1); // Männer
        // The birth date comes from a DatePickerDialog, whose updateDate takes a zero-based month.
        profile.findViewById(R.id.create_profile_birthdate_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        // The size dialog is confirmed with the value it opens with.
        profile.findViewById(R.id.size_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);

        // the place comes from the search screen
        profile.findViewById(R.id.create_profile_zip_tv).performClick();
        // choosePlace picks Köln in the search screen the zip field opens, and that place must end
        // up in the user's server record.
        choosePlace(profile, "Köln");

        // The terms and privacy boxes are both ticked before next submits the profile.
        profile.findViewById(R.id.create_profile_agb).performClick();
        profile.findViewById(R.id.create_profile_privacy).performClick();
        profile.findViewById(R.id.create_profile_next).performClick();
        idle(500);

        // The server's stored user JSON must contain the chosen place; the assert message shows
        // the JSON on failure.
        String user = server.getUserJson("Anna_K");
        assertTrue(user, user.contains("Köln"));
        assertTrue(SessionHandler.getInstance().isLoggedIn());
        // the new member goes on to the photo step
        assertTrue(profile.isFinishing());
        // The profile pop-up finishes and the intro then starts the upload-photo fragment type,
        // the next registration step.
        assertEquals(R.id.fragment_type_upload_profile_picture, nextStarted(intro).getIntExtra("fragment_type", 0));
    }

    @Test
    public void quickFormFieldErrors() throws Exception {
        // Bernd exists, so both his nickname and e-mail are taken; the nickname error shows as
        // soon as the field is left.
        server.addUser("Bernd", "bernd@example.de", "passwort1");
        BasePopUpActivity form = openFormWithNickname("Bernd");
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_error_username).getVisibility());
        ((EditText) form.findViewById(R.id.register_password)).setText("kurz");
        ((EditText) form.findViewById(R.id.register_password_repeat)).setText("kurz");
        ((EditText) form.findViewById(R.id.register_email)).setText("bernd@example.de");
        form.findViewById(R.id.register_create_profile).performClick();
        idle(300);

        // e-mail taken: the app offers to log in with it
        ShadowAlertDialog emailTaken = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A taken e-mail is reported as an alert whose positive button starts the login with that
        // e-mail passed as the Username argument.
        assertEquals(form.getString(R.string.register_email_exists_title), emailTaken.getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("bernd@example.de", nextStarted(form).getStringExtra(LoginFragment.Arguments.Username.name()));

        // password too short
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_error_password).getVisibility());
        // The password error icon opens an alert explaining the rule; only its title is checked.
        form.findViewById(R.id.register_error_password).performClick();
        idle(50);
        assertEquals(form.getString(R.string.error_password_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // nickname taken: the server's suggestions, one tap takes one
        form.findViewById(R.id.register_error_username).performClick();
        idle(300);
        // The server's suggestions appear in the alert's ui_dialog_list, the first for Bernd being
        // Bernd1.
        ListView suggestions = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_dialog_list);
        assertEquals("Bernd1", suggestions.getAdapter().getItem(0));
        // Tapping a suggestion copies it into the nickname field and hides the nickname error.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("Bernd1", ((EditText) form.findViewById(R.id.register_username)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.register_error_username).getVisibility());
    }
}
