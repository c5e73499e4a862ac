/*
 * Checks how premium status shapes the premium screen and the hide-online-status switch. The
 * member is Anna, either basic or made premium on the server before login. Each test opens the
 * main screen through MemberTestBase and reaches screens through drawer and tab. It then checks
 * both the UI and the user JSON the server stores.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;


import com.symedex.bildkontakte.data.ProfileHandler;

import de.velvetia.bildkontakte.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 25: premium: offers with billing answering unpaid, the trial offer, premium-only features. */
public class PremiumTest extends MemberTestBase {

    /**
     * Every test starts with Anna as a basic member; the premium test upgrades her itself before
     * logging in.
     */
    @Before
    public void anna() {
        server.addUser("Anna", "anna@example.de", "geheim123");
    }

    /** The settings' account tab with its hide-online-status switch. */
    private SettingsAccountFragment accountSettings() throws Exception {
        // Drawer entry 11 is the settings, and tab 1 in it is the account tab.
        return tab(drawer(11), 1, SettingsAccountFragment.class);
    }

    @Test
    public void basicMemberTapsAnOfferAndStaysBasic() throws Exception {
        openMain("Anna", "geheim123");
        // Drawer entry 8 is the premium screen; a basic member sees only the basic intro.
        PremiumFragment premium = (PremiumFragment) drawer(8);
        assertEquals(View.VISIBLE, premium.basicIntro.getVisibility());
        assertEquals(View.GONE, premium.premiumIntro.getVisibility());

        premium.getView().findViewById(R.id.premium_button).performClick();
        idle(1000);
        // The offers open as a dialog fragment tagged "dialog", once the product list has been
        // fetched from the server.
        BuyPremiumDialogFragment offers = (BuyPremiumDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(server.getRequests().contains("GET /api/inapp/products/"));
        offers.getView().findViewById(R.id.buyPremiumButton).performClick();
        idle(800);

        // The purchase fails, so no purchase update is posted, and both the server and
        // ProfileHandler still have Anna as basic.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.billing_purchase_failed_title), shadowOf(failed).getTitle().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(server.getRequests().contains("POST /api/android/inapp/purchaseUpdate/"));
        assertTrue(server.getUserJson("Anna").contains("\"premium\":0"));
        assertFalse(ProfileHandler.getInstance().isPremium());

        // closing the offers tracks the cancelled purchase and, for a member who never had premium, offers the trial
        offers.getView().findViewById(R.id.buyPremiumCancel).performClick();
        idle(800);
        // The tracked event names the member and a product id; only the premium product prefix is
        // checked.
        assertTrue(server.getTracked().toString(), server.getTracked().stream()
                .anyMatch(t -> t.startsWith("canceledPurchase Anna de.velvetia.bildkontakte.android.premium.")));
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unlock_item_closed_alert_title), shadowOf(trial).getTitle().toString());
    }

    @Test
    public void hidingTheOnlineStatusStaysLockedForABasicMember() throws Exception {
        openMain("Anna", "geheim123");
        SettingsAccountFragment account = accountSettings();

        // For a basic member the tap is refused: the switch stays unchecked, and an
        // UnlockWithPremiumFragment is added under that tag instead.
        account.statusVisibility.performClick();
        idle(500);

        assertFalse(account.statusVisibility.isChecked());
        assertTrue(account.getChildFragmentManager().findFragmentByTag("fragment_account_status_visiblity")
                instanceof UnlockWithPremiumFragment);
        assertTrue(server.getUserJson("Anna").contains("\"premium\":0"));
    }

    @Test
    public void premiumMemberSeesThePremiumHeaderAndHidesTheOnlineStatus() throws Exception {
        // Premium is set before login, so the profile loaded at login already has it.
        server.setPremium("Anna", true);
        openMain("Anna", "geheim123");
        PremiumFragment premium = (PremiumFragment) drawer(8);
        assertEquals(View.VISIBLE, premium.premiumIntro.getVisibility());
        assertEquals(View.GONE, premium.basicIntro.getVisibility());

        SettingsAccountFragment account = accountSettings();
        account.statusVisibility.performClick();
        idle(800);

        // The toast confirms the change, and the server's user now has online set to 0.
        assertEquals(main.getString(R.string.toast_hide_online_status_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(account.statusVisibility.isChecked());
        assertTrue(server.getUserJson("Anna"), server.getUserJson("Anna").contains("\"online\":0"));
    }
}
