/*
 * Tests the notification tab of the settings section, whose switches mirror push settings stored
 * on the server per member. openNotifications taps the settings row and finds the tab among the
 * settings fragment's child fragments; as tab 0 it is the pager's first page, so no page change is
 * needed. The first test switches three settings off, checks the server and the local vibration
 * flag, then leaves and reopens the tab to see the stored state. The second test unlocks the
 * coin-gated favourite-login switch and checks the coins spent.
 */
package com.symedex.bildkontakte.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.SettingsNotificationsFragment;
import com.symedex.bildkontakte.fragments.UnlockWithCoinsFragment;
import com.symedex.bildkontakte.pushnotifications.GlobalPushHandler;

import de.velvetia.bildkontakte.R;

import org.junit.Test;

/** Job 26: the notification settings (drawer section 12, tab 0), kept by the server per member. */
public class NotificationSettingsTest extends MemberTestBase {

    /**
     * Row 11 opens drawer section 12, the settings section.
     */
    private static final int SETTINGS_ROW = 11;

    /**
     * The longer idle lets the tab load its switch states; on failure the message lists the
     * fragments actually found.
     */
    private static SettingsNotificationsFragment openNotifications(MainActivity main) throws Exception {
        tapDrawerRow(main, SETTINGS_ROW);
        idle(500);
        for (Fragment tab : shown(main).getChildFragmentManager().getFragments()) {
            if (tab instanceof SettingsNotificationsFragment) {
                return (SettingsNotificationsFragment) tab;
            }
        }
        throw new AssertionError("no notifications tab in " + shown(main).getChildFragmentManager().getFragments());
    }

    /**
     * findViewById's generic return type is inferred as Switch here, so no cast is written.
     */
    private static Switch toggle(SettingsNotificationsFragment tab, int id) {
        return tab.getView().findViewById(id);
    }

    @Test
    public void twoSettingsSwitchedOffStaySoAfterReopening() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        SettingsNotificationsFragment tab = openNotifications(main);
        assertTrue(toggle(tab, R.id.settings_notifications_new_message_switch).isChecked());
        toggle(tab, R.id.settings_notifications_new_message_switch).performClick();
        idle(300);
        toggle(tab, R.id.settings_notifications_someone_visits_your_profile_switch).performClick();
        toggle(tab, R.id.settings_notifications_vibration_switch).performClick();
        idle(500);
        // Vibration is kept locally by GlobalPushHandler, so it is checked there, while message
        // and profileVisitor are read from the server and match must still be on because it was
        // not touched.
        assertFalse(GlobalPushHandler.getInstance().isVibrationEnabled());
        assertFalse(server.getPushSetting("Anna", "message"));
        assertFalse(server.getPushSetting("Anna", "profileVisitor"));
        assertTrue(server.getPushSetting("Anna", "match"));

        // Going to row 0 and back rebuilds the tab, so the switches below show the stored state
        // rather than the views just clicked.
        tapDrawerRow(main, 0);
        tab = openNotifications(main);
        assertFalse(toggle(tab, R.id.settings_notifications_new_message_switch).isChecked());
        assertFalse(toggle(tab, R.id.settings_notifications_someone_visits_your_profile_switch).isChecked());
        assertTrue(toggle(tab, R.id.settings_notifications_new_matchpartner_switch).isChecked());
        assertFalse(toggle(tab, R.id.settings_notifications_vibration_switch).isChecked());
    }

    @Test
    public void theFavouriteLoginNotificationIsUnlockedWithCoins() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        // 250 coins before unlocking; the 50 expected afterwards means the unlock costs 250 − 50 =
        // 200 coins.
        server.giveCoins("Anna", 250);
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        SettingsNotificationsFragment tab = openNotifications(main);
        Switch favourite = toggle(tab, R.id.settings_notifications_favorite_logs_in_switch);
        favourite.performClick();
        idle(500);
        // Tapping the locked switch leaves it off and the server setting unchanged; the offer
        // appears in the activity's fragment manager under the tag "dialog".
        assertFalse(favourite.isChecked());
        assertFalse(server.getPushSetting("Anna", "loginFavorite"));
        Fragment offer = main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(offer instanceof UnlockWithCoinsFragment);

        // Pressing the unlock button must charge the coins and then turn both the switch and the
        // server setting on; this is the longest idle in the file.
        offer.getView().findViewById(R.id.unlock_item_button).performClick();
        idle(800);
        assertEquals(50, server.getCredits("Anna"));
        assertTrue(favourite.isChecked());
        assertTrue(server.getPushSetting("Anna", "loginFavorite"));
    }
}
