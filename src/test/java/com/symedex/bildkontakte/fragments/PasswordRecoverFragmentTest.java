/*
 * Drives password recovery from the login pop-up. The recovery link shows a form whose single
 * address field is sent twice. The first send uses an address the server doesn't know and must
 * raise the typo dialog. The second uses Anna's address: it must record a reset on the server and
 * raise the sent dialog, whose button closes the pop-up.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: recovering a password from the login screen's link, an unknown address first. */
public class PasswordRecoverFragmentTest extends AppTestBase {

    @Test
    public void anUnknownAddressIsAnsweredAndAKnownOneGetsTheRecoveryMail() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        BasePopUpActivity popup = open(BasePopUpActivity.createIntent(RuntimeEnvironment.getApplication()));
        popup.findViewById(R.id.login_password_revocery).performClick();
        idle(100);
        EditText email = popup.findViewById(R.id.password_recovery_email);

        email.setText("niemand@example.de");
        popup.findViewById(R.id.password_recovery_send).performClick();
        // The 1000 ms idle gives the server's answer time to arrive before the dialog is read.
        idle(1000);
        AlertDialog typo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(popup.getString(R.string.dialog_title_typo), shadowOf(typo).getTitle().toString());
        assertEquals(popup.getString(R.string.error_email_text), shadowOf(typo).getMessage().toString());
        typo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs only what is already queued, which is enough for the dismissal.
        idle(0);

        email.setText("anna@example.de");
        popup.findViewById(R.id.password_recovery_send).performClick();
        idle(1000);
        // Only the known address reaches the server's reset list; the unknown one left no entry.
        assertEquals("[anna@example.de]", server.getPasswordResets().toString());
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(popup.getString(R.string.dialog_title_password_recovery_send), shadowOf(sent).getTitle().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming the sent dialog finishes the whole pop-up, not just the dialog.
        assertTrue(popup.isFinishing());
    }
}
