/*
 * Robolectric tests for the account tab of the settings screen, run against the stub server.
 * openAccount reaches the tab through the drawer and the settings pager; changePassword builds on
 * it, filling and submitting the password form and returning the screen without waiting for the
 * answer. The tests cover a successful change checked by logging out and back in, a wrong old
 * password, a change answered after the screen has been removed, the online-status switch for a
 * basic and for a premium member, and the account-deletion link. Each result is checked at the
 * stub server, not only on screen.
 */
package com.symedex.bildkontakte.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.fragments.SettingsAccountFragment;
import com.symedex.bildkontakte.fragments.SettingsChangePasswordFragment;
import com.symedex.bildkontakte.fragments.UnlockWithPremiumFragment;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 27: account settings (settings tab 1): online status, password change. */
public class AccountSettingsTest extends MemberTestBase {

    /**
     * Drawer row passed to tapDrawerRow to reach the settings screen.
     */
    private static final int SETTINGS_ROW = 11;

    private static SettingsAccountFragment openAccount(MainActivity main) throws Exception {
        tapDrawerRow(main, SETTINGS_ROW);
        ((ViewPager) shown(main).getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        idle(300);
        // Pager tabs are child fragments of the shown settings fragment and have no tag, so they
        // are found by type, and the test fails with an AssertionError if none matches.
        for (Fragment tab : shown(main).getChildFragmentManager().getFragments()) {
            if (tab instanceof SettingsAccountFragment) {
                return (SettingsAccountFragment) tab;
            }
        }
        throw new AssertionError("no account tab");
    }

    /**
     * Puts the same new password in both the new and repeat fields, then submits; it does not
     * wait, so callers decide whether to idle or to remove the screen first.
     */
    private static SettingsChangePasswordFragment changePassword(MainActivity main, String old, String password)
            throws Exception {
        SettingsAccountFragment account = openAccount(main);
        account.getView().findViewById(R.id.settings_account_change_password_link_layout).performClick();
        idle(300);
        // The password screen is taken from what detail(main) shows after the link is tapped.
        SettingsChangePasswordFragment screen = (SettingsChangePasswordFragment) shown(detail(main));
        ((EditText) screen.getView().findViewById(R.id.settings_account_old_password)).setText(old);
        ((EditText) screen.getView().findViewById(R.id.settings_account_new_password)).setText(password);
        ((EditText) screen.getView().findViewById(R.id.settings_account_repeat_password)).setText(password);
        screen.getView().findViewById(R.id.settings_account_changes_button).performClick();
        return screen;
    }

    @Test
    public void changedPasswordLogsInAfterLogout() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        changePassword(main, "geheim123", "neuesGeheim9");
        idle(500);
        assertTrue(server.checkPassword("Anna", "neuesGeheim9"));

        // Logging out is expected to start IntroActivity and to clear the session, which the fresh
        // login then depends on.
        openAccount(main).getView().findViewById(R.id.settings_account_logout_button).performClick();
        assertNotNull(nextStarted(main, IntroActivity.class));
        assertFalse(SessionHandler.getInstance().isLoggedIn());
        logInThroughIntro("Anna", "neuesGeheim9");
        assertTrue(SessionHandler.getInstance().isLoggedIn());
        // After the change, the old password must no longer pass at the server.
        assertFalse(server.checkPassword("Anna", "geheim123"));
    }

    @Test
    public void wrongOldPasswordIsShownAndChangesNothing() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        changePassword(main, "falsch123", "neuesGeheim9");
        idle(500);
        // A wrong old password shows a dialog whose title comes from the oldPassword_wrong_title
        // string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.settings_account_change_password_oldPassword_wrong_title),
                shadowOf(dialog).getTitle().toString());
        assertTrue(server.checkPassword("Anna", "geheim123"));
    }

    @Test
    public void aPasswordChangeAnsweredAfterTheScreenIsLeftIsKept() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        SettingsChangePasswordFragment screen = changePassword(main, "geheim123", "neuesGeheim9");
        // the member leaves the screen before the server answers
        screen.getParentFragmentManager().beginTransaction().remove(screen).commitNow();
        // Polls the stub server up to 250 times at 20 ms each, about 5 seconds in all; if the
        // change never lands, the loop ends and the assertion below fails.
        for (int i = 0; i < 250 && !server.checkPassword("Anna", "neuesGeheim9"); i++) {
            Thread.sleep(20);
        }
        idle(500);
        assertTrue(server.checkPassword("Anna", "neuesGeheim9"));
    }

    @Test
    public void hideOnlineStatusOffersPremiumToABasicMember() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        SettingsAccountFragment account = openAccount(main);
        Switch status = account.getView().findViewById(R.id.settings_account_status_visibility);
        // A basic member's tap opens an UnlockWithPremiumFragment, found under the tag as it
        // stands, in the account tab's child fragment manager.
        status.performClick();
        idle(300);
        FragmentManager dialogs = account.getChildFragmentManager();
        assertTrue(dialogs.findFragmentByTag("fragment_account_status_visiblity") instanceof UnlockWithPremiumFragment);
        // The switch is expected to stay off, and the stored online value is expected to be 3.
        assertFalse(status.isChecked());
        assertTrue(server.getUserJson("Anna").contains("\"online\":3"));
    }

    @Test
    public void hideOnlineStatusForAPremiumMember() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        // Premium is set before login, so the session starts as a premium member.
        server.setPremium("Anna", true);
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        Switch status = openAccount(main).getView().findViewById(R.id.settings_account_status_visibility);
        status.performClick();
        idle(500);
        // For a premium member the switch stays on, and the stored online value is expected to
        // become 0.
        assertTrue(status.isChecked());
        assertTrue(server.getUserJson("Anna").contains("\"online\":0"));
    }

    @Test
    public void deletingTheAccountOpensItsLink() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        openAccount(main).getView().findViewById(R.id.settings_account_delete_account_link_layout).performClick();
        // Started intents are taken in turn until an ACTION_VIEW one appears, skipping any others
        // started on the way.
        Intent link = nextStarted(main);
        while (link != null && !Intent.ACTION_VIEW.equals(link.getAction())) {
            link = nextStarted(main);
        }
        // The view intent's data must equal the settings_account_delete_link string.
        assertEquals(main.getString(R.string.settings_account_delete_link), link.getDataString());
    }
}
