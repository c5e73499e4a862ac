/*
 * Tests the coins section against the replacement server, with Anna as the logged-in member and
 * Bert as her visitor. Setup adds both members and records Bert's visit to Anna, so Anna has a
 * locked visitor row to unlock. Each test gives Anna a coin balance, opens the main screen as her,
 * and runs unlockBert, which shows the unlock dialog and taps its 100-coin button. With 100 coins
 * the unlock succeeds, and the test checks the balance, achievements and history. With 50 coins
 * the insufficient-coins dialog leads to the recharge tab, whose purchase fails and leaves the
 * balance unchanged.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.velvetia.bildkontakte.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 24: coins: balance and achievements, unlocking with coins, history, recharge with billing answering unpaid. */
public class CoinsTest extends MemberTestBase {
    /**
     * Id that addUser returns for Bert; the unlock dialog takes it as its subject.
     */
    private int bert;

    @Before
    public void anna() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        bert = server.addUser("Bert", "bert@example.de", "geheim123");
        server.visit("Bert", "Anna");
    }

    /** The visitor's unlock dialog, as ProfileVisitorsFragment opens it for a locked row; its coins button tapped. */
    private void unlockBert() throws Exception {
        // The tag here must match the one looked up below, or the lookup returns null.
        UnlockWithCoinsFragment.newInstanceForSubject(UnlockWithCoinsFragment.Type.Visitor, bert)
                .show(main.getSupportFragmentManager(), "fragment_profilevisitors_click_dialog");
        // Gives the dialog time to receive its server answers before its button text is read.
        idle(800);
        UnlockWithCoinsFragment dialog = (UnlockWithCoinsFragment) main.getSupportFragmentManager()
                .findFragmentByTag("fragment_profilevisitors_click_dialog");
        // The button must show a price of 100, the amount the tests' balances are set around: 100
        // coins are just enough and 50 are too few.
        assertTrue(dialog.coinsButton.getText().toString().contains("100"));
        dialog.coinsButton.performClick();
        idle(800);
    }

    @Test
    public void memberUnlocksAVisitorWithEarnedCoinsAndSeesTheSpendInTheHistory() throws Exception {
        server.giveCoins("Anna", 100);
        openMain("Anna", "geheim123");

        unlockBert();

        // 100 coins given minus the 100-coin price leaves 0 on the server.
        assertEquals(0, server.getCredits("Anna"));
        assertTrue(server.getTracked().contains("layer Anna np_view_visitors"));
        // Drawer row 9 leads to the coins section; its overview tab must show the same balance of
        // 0.
        Fragment coins = drawer(9);
        Fragment overview = shownTab(coins, CoinsFragment.class);
        assertEquals("0", ((TextView) overview.getView().findViewById(R.id.coins_value)).getText().toString());
        // achievements: registered and e-mail confirmed, no authenticity check
        assertEquals(View.VISIBLE, overview.getView().findViewById(R.id.check_register).getVisibility());
        assertEquals(View.VISIBLE, overview.getView().findViewById(R.id.check_mail).getVisibility());
        assertEquals(View.GONE, overview.getView().findViewById(R.id.check_echeck).getVisibility());
        // the profile is filled: its cell says so
        overview.getView().findViewById(R.id.coins_profil).performClick();
        assertEquals(main.getString(R.string.coins_dialog_profil_completed_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Tab 2 of the coins container is the history; it must list both the 100-coin visitor
        // unlock and the earlier grant of 100.
        String rows = visibleTexts(tab(coins, 2, CoinsHistoryFragment.class).getView());
        assertTrue(rows, rows.contains(main.getString(R.string.coins_profilevisitor)));
        assertTrue(rows, rows.contains("-100 " + main.getString(R.string.coins_coins)));
        assertTrue(rows, rows.contains("Geschenk vom Team"));
        assertTrue(rows, rows.contains("+100 " + main.getString(R.string.coins_coins)));
    }

    @Test
    public void tooFewCoinsOfferTheRechargeWhereBillingAnswersUnpaid() throws Exception {
        // 50 coins is below the 100-coin price, so the coins button leads to the
        // insufficient-coins dialog instead of an unlock.
        server.giveCoins("Anna", 50);
        openMain("Anna", "geheim123");

        unlockBert();

        AlertDialog tooFew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.microtransactions_insufficient_coins_title),
                shadowOf(tooFew).getTitle().toString());
        // The dialog's positive button must switch the main content to the coins container on page
        // 1, the recharge tab.
        tooFew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        Fragment coins = shown(main);
        assertEquals(BaseTabContainerFragment.class, coins.getClass());
        assertEquals(1, ((ViewPager) coins.getView().findViewById(R.id.pager)).getCurrentItem());
        // The recharge tab must have asked the server for its product list.
        assertTrue(server.getRequests().contains("GET /api/inapp/products/"));
        CoinsRechargeFragment recharge = shownTab(coins, CoinsRechargeFragment.class);
        // the store answers no product, so no pack is offered; its tap (the store's offer) fails unpaid
        assertEquals(View.GONE, recharge.standardLayout.getVisibility());
        recharge.standardLayout.performClick();
        idle(800);

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.billing_purchase_failed_title), shadowOf(failed).getTitle().toString());
        // Nothing was paid, so the balance stays 50 on both the server and the recharge screen,
        // and no purchase update is posted.
        assertEquals(50, server.getCredits("Anna"));
        assertEquals("50", recharge.coinsValue.getText().toString());
        assertFalse(server.getRequests().contains("POST /api/android/inapp/purchaseUpdate/"));
    }
}
