/*
 * Drives the profile edit form from the own overview and checks, through the member data the test
 * server stores, what each edit sends. The screen field holds the container activity that openForm
 * started, and giveText and enterText read that activity's next started-for-result intent, so
 * openForm must run before them. Text fields get their value back the way the text input screen
 * gives it: a RESULT_OK result carrying extra_text. The nickname goes through an alert dialog
 * whose first text field is typed into. Each test logs a fresh member in, opens the overview, then
 * opens the form.
 */
package com.symedex.bildkontakte.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;

import de.velvetia.bildkontakte.R;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: editing the own profile: field groups, the nickname, the birth date, the e-mail address. */
public class ProfileEditTest extends ProfileTestBase {
    /**
     * Set by openForm and read by giveText; each call of openForm replaces it with a new container
     * activity.
     */
    private ActivityController<BaseFragmentContainerActivity> screen;

    /** The form, from the overview's entry, once loaded. */
    private View openForm() throws Exception {
        screen = tap(R.id.profile_overview_edit_profile_layout);
        idle(500);
        // The form is the fragment shown in that new activity, not in the main screen.
        return shown(screen.get()).getView();
    }

    /** Taps a field that opens the text input screen and gives the text back as that screen does. */
    private void enterText(View form, int field, String text) throws Exception {
        form.findViewById(field).performClick();
        giveText(text);
    }

    /** Gives the text back as the text input screen the form opened does. */
    private void giveText(String text) throws Exception {
        // Takes the intent the form started for a result, so the result below goes back to that
        // same request.
        Intent input = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("extra_text", text));
        idle(100);
    }

    /** Types a nickname into the nickname editor and saves it. */
    private void enterNickname(View form, String nickname) throws Exception {
        form.findViewById(R.id.edit_profile_username).performClick();
        // The nickname editor is the latest alert dialog; textField searches its window's view
        // tree for the first EditText.
        textField(dialog().getWindow().getDecorView()).setText(nickname);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(800);
    }

    @Test
    public void changeTwoGroupsAndNickname() throws Exception {
        start("Ilse", true);
        overview();
        View form = openForm();
        // The form starts with the nickname the member registered with; the eye colour spinner is
        // then set to position 3, which the server must store as 3.
        assertEquals("Ilse", ((TextView) form.findViewById(R.id.edit_profile_username)).getText().toString());
        ((Spinner) form.findViewById(R.id.edit_profile_eye_color)).setSelection(3);
        idle(100);
        enterText(form, R.id.edit_profile_about_me, "Ich wandere gern.");
        enterNickname(form, "Ilse_Berg");
        // the free name is asked about once more
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(800);
        // The form is left before the server data is read, so the checks below see what it had
        // sent by then.
        leave(screen);

        JsonObject ilse = user("Ilse_Berg");
        assertEquals(3, ilse.getAsJsonObject("aboutMe").get("eyecolor").getAsInt());
        assertEquals("Ich wandere gern.", ilse.getAsJsonObject("private").get("aboutme").getAsString());
        // The server gives the next change date in seconds, so it is compared with the current
        // time divided down to seconds.
        assertTrue(ilse.get("nextUsernameChangeDate").getAsLong() > System.currentTimeMillis() / 1000);

        // A second form opened from the same overview must show the stored values back, the new
        // nickname included.
        form = openForm();
        assertEquals("Ilse_Berg", ((TextView) form.findViewById(R.id.edit_profile_username)).getText().toString());
        assertEquals(3, ((Spinner) form.findViewById(R.id.edit_profile_eye_color)).getSelectedItemPosition());
        assertEquals("Ich wandere gern.", ((TextView) form.findViewById(R.id.edit_profile_about_me)).getText().toString());
        // a second change only after the waiting time
        form.findViewById(R.id.edit_profile_username).performClick();
        assertEquals(app.getString(R.string.profile_edit_username_not_changeable_yet_alert_title), dialogTitle());
    }

    @Test
    public void searchAgesBackwardsAreRefusedWithoutError() throws Exception {
        start("Nora", true);
        overview();
        View form = openForm();
        ((Spinner) form.findViewById(R.id.edit_profile_age_from)).setSelection(70 - 18);
        ((Spinner) form.findViewById(R.id.edit_profile_age_till)).setSelection(25 - 18);
        // The test counts spinner positions as age minus 18: 70 - 18 = 52 for the lower bound and
        // 25 - 18 = 7 for the upper one, a range that runs backwards.
        idle(100);
        leave(screen);
        idle(500);
        // the server refuses 70 to 25; the form keeps the change (PendingUpdatesSender) and shows no error
        JsonObject search = user("Nora").getAsJsonObject("search");
        // 18 and 99 are the member's unchanged values, so the refused range never reached the
        // stored data.
        assertEquals(18, search.get("ageFrom").getAsInt());
        assertEquals(99, search.get("ageTill").getAsInt());
        // (the generic error alert logs itself to the server, on whichever screen is current)
        assertTrue(server.getRemoteLogs().toString(), server.getRemoteLogs().stream().noneMatch(log -> log.contains("Unknown error")));
    }

    @Test
    public void birthdateChanges() throws Exception {
        start("Maja", true);
        overview();
        View form = openForm();
        form.findViewById(R.id.edit_profile_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so Calendar.MARCH here is the same month as 3 in
        // LocalDate below.
        picker.updateDate(1985, Calendar.MARCH, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(800);
        // Midnight UTC of the chosen day: 5541 days since the epoch, times 86400 seconds, gives
        // 478742400.
        assertEquals(LocalDate.of(1985, 3, 4).atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                user("Maja").get("birthdate").getAsLong());
        // The field shows day.month.year, with the day and month in two digits.
        assertEquals("04.03.1985", ((TextView) form.findViewById(R.id.edit_profile_birthdate)).getText().toString());
    }

    @Test
    public void takenNicknameBringsSuggestions() throws Exception {
        // Another member already holds the nickname the test then asks for.
        server.addUser("Karl", "karl@example.de", "passwort1");
        start("Jana", true);
        overview();
        enterNickname(openForm(), "Karl");
        assertEquals(app.getString(R.string.dialog_title_register_username_used), dialogTitle());
        ListView suggestions = dialog().findViewById(R.id.ui_dialog_list);
        // Only the start of the first suggestion is checked, so any variant built on the taken
        // name passes.
        assertTrue(suggestions.getAdapter().getItem(0).toString().startsWith("Karl"));
        // The refused name leaves the stored nickname as it was.
        assertEquals("Jana", user("Jana").get("nickname").getAsString());
    }

    @Test
    public void invalidEmailIsRefused() throws Exception {
        start("Lena", true);
        overview();
        View form = openForm();
        // A tap on the address opens a hint dialog first; only its confirm button leads to the
        // text input screen.
        form.findViewById(R.id.edit_profile_email).performClick();
        // the hint that a new address must be confirmed, then the address
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        giveText("lena.example.de");
        // This confirm button belongs to the dialog shown after the address is given.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(800);
        assertEquals(app.getString(R.string.doalog_title_email_invalid), dialogTitle());
        // An address without an at sign is refused, and the stored address stays the one
        // registered in start.
        assertEquals("lena@example.de", server.getEmail("Lena"));
    }
}
