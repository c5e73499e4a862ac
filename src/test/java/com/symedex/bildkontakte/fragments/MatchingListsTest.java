/*
 * Checks the three list tabs of the matching container against a fixed set of decisions made on
 * the server before the member logs in. It also checks unlocking a locked entry with coins. Tabs
 * are switched by tapping the tab strip, and each tab's fragment is found by the tag the pager's
 * adapter gives it. A premium member sees names and opens profiles in a pager. A basic member sees
 * a locked entry and pays per unlock, and the cost is read from the server's balance.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.UserProfilePagerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: the match partners, "want to meet me" and "I want to meet" lists, and their coin unlocks. */
public class MatchingListsTest extends AppTestBase {
    /**
     * Set by unlockCarl so that the tests can look for the activity started after the unlock.
     */
    private android.app.Activity main;

    /** Ben and Anna said yes to each other, Carl said yes to Anna, Anna said maybe to Dirk. */
    @Before
    public void decide() {
        server.addUser("Anna", "anna@example.de", "geheim123");
        for (String man : new String[]{"Ben", "Carl", "Dirk"}) {
            server.addUser(man, man.toLowerCase() + "@example.de", "geheim123", "m", "w", "1988-02-03");
        }
        server.decide("Anna", "Ben", 1);
        server.decide("Ben", "Anna", 1);
        server.decide("Carl", "Anna", 1);
        server.decide("Anna", "Dirk", 3);
    }

    /** Taps the container's tab and answers its list once loaded. */
    private static MatchingMatchPartnerFragment tab(MatchingContainerFragment container, int tab) throws Exception {
        // The strip's first child holds one view per tab, so its child n is the tab at pager
        // position n.
        ViewGroup strip = (ViewGroup) ((ViewGroup) container.getView().findViewById(R.id.pager_tabstrip)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        idle(500);
        // The tag has the form android:switcher:<pager id>:<position> that FragmentPagerAdapter
        // gives its pages; the cast fails if that page holds another fragment type.
        return (MatchingMatchPartnerFragment) container.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + container.viewPager.getId() + ":" + tab);
    }
    private static List<String> names(MatchingMatchPartnerFragment list) {
        List<String> names = new ArrayList<>();
        // One name per adapter item, taken from the first line of its visible texts;
        // findViewHolderForAdapterPosition returns null for positions not laid out, so every item
        // must be on screen.
        for (int i = 0; i < list.matchPartnerGrid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.matchPartnerGrid.findViewHolderForAdapterPosition(i);
            names.add(visibleTexts(holder.itemView).split("\n")[0]);
        }
        return names;
    }

    private static void tapEntry(MatchingMatchPartnerFragment list, int position) throws InterruptedException {
        list.matchPartnerGrid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    @Test
    public void eachListShowsWhatTheDecisionsGive() throws Exception {
        server.setPremium("Anna", true);
        MatchingContainerFragment container = MatchingGameTest.openMatching("Anna", "geheim123");
        // Tab 1 holds the mutual yes, tab 2 those who said yes to the member, and tab 3 those the
        // member said maybe to, matching the decisions made in setup.
        assertEquals("[Ben]", names(tab(container, 1)).toString());
        MatchingMatchPartnerFragment wantToMeetMe = tab(container, 2);
        assertEquals("[Carl]", names(wantToMeetMe).toString());
        // The tab's title carries the count of its entries, here 1.
        assertTrue(visibleTexts(container.getView().findViewById(R.id.pager_tabstrip)).contains("Möchten dich kennenlernen (1)"));
        assertEquals("[Dirk]", names(tab(container, 3)).toString());
        // a tap opens the profile (premium: the pager of the list's profiles)
        tapEntry(wantToMeetMe, 0);
        Intent profile = nextStarted(container.getActivity(), UserProfilePagerActivity.class);
        // The pager starts at the tapped entry's position, 0.
        assertEquals(0, profile.getBundleExtra("arg_data_bundle").getInt("position"));
    }

    @Test
    public void theLinkToWhoWantsToMeetMeOpensItsTab() throws Exception {
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        // The deep-link action with the key wanttoknowme selects pager position 2, the same list
        // as tab 2 above.
        new NavigateAction(NavigateAction.Section.Matching, "wanttoknowme").perform();
        idle(500);
        MatchingContainerFragment container = (MatchingContainerFragment) shown(main);
        assertEquals(2, container.viewPager.getCurrentItem());
    }

    /** A basic member taps the locked entry of "want to meet me" and unlocks it with coins. */
    private UnlockWithCoinsFragment unlockCarl() throws Exception {
        MatchingMatchPartnerFragment wantToMeetMe = tab(MatchingGameTest.openMatching("Anna", "geheim123"), 2);
        main = wantToMeetMe.getActivity();
        // For a basic member, the only entry shows the locked label instead of a name.
        assertEquals("[" + wantToMeetMe.getString(R.string.user_list_item_locked) + "]", names(wantToMeetMe).toString());
        tapEntry(wantToMeetMe, 0);
        UnlockWithCoinsFragment unlock = MatchingGameTest.child(wantToMeetMe, UnlockWithCoinsFragment.class);
        unlock.getView().findViewById(R.id.unlock_item_button).performClick();
        idle(500);
        return unlock;
    }

    @Test
    public void aBasicMemberUnlocksAnEntryWithCoins() throws Exception {
        server.giveCoins("Anna", 115);
        UnlockWithCoinsFragment unlock = unlockCarl();
        // 115 coins less the unlock leave 15, so one unlock costs 100 here; the unlocked member's
        // profile is then opened with that member's id.
        assertEquals(15, server.getCredits("Anna"));
        Intent profile = nextStarted(main, UserProfileActivity.class);
        assertEquals(server.getUserId("Carl"), profile.getBundleExtra("arg_data_bundle").getInt("extra_user_id"));
    }

    @Test
    public void tooFewCoinsLeadToTheRechargeOfferAndSpendNothing() throws Exception {
        // 5 coins are below the cost, so the insufficient-coins dialog shows, the balance stays at
        // 5 and no profile activity is expected to start.
        server.giveCoins("Anna", 5);
        UnlockWithCoinsFragment unlock = unlockCarl();
        AlertDialog tooFew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unlock.getString(R.string.microtransactions_insufficient_coins_title), shadowOf(tooFew).getTitle().toString());
        assertEquals(5, server.getCredits("Anna"));
        assertEquals(null, nextStarted(main, UserProfileActivity.class));
    }
}
