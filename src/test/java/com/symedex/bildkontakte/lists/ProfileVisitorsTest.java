/*
 * Tests the profile visitors list, opened through drawer row 5, or through tapPush. Bert and then
 * Carl visit Vera, so Carl is the newest. A premium member sees both and opens one in the pager. A
 * basic member sees only the newest and pays coins to unlock the other. With no visits the list
 * shows its empty state.
 */
package com.symedex.bildkontakte.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.UserProfilePagerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.ProfileVisitorsFragment;
import com.symedex.bildkontakte.fragments.UnlockWithCoinsFragment;

import de.velvetia.bildkontakte.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Job 18: the profile visitors (drawer section 6), newest first; a basic member unlocks them with coins. */
public class ProfileVisitorsTest extends MemberListsTestBase {

    @Test
    public void premiumMemberSeesBothVisitorsNewestFirstAndOpensOne() throws Exception {
        members();
        // As premium, Vera sees every visitor without unlocking.
        server.setPremium("Vera", true);
        server.visit("Bert", "Vera");
        server.visit("Carl", "Vera");
        MainActivity main = logInAndOpen("Vera", 5);
        String texts = texts(main);
        // Carl visited last, so he is drawn first.
        assertTrue(texts, texts.indexOf("Carl") >= 0 && texts.indexOf("Carl") < texts.indexOf("Bert"));

        // a tap opens the visitor's profile in the pager, at that position
        RecyclerView list = main.findViewById(R.id.profile_visitor_list);
        // Position 1 is Bert; the pager gets that position so it opens on him.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = nextStarted(main, UserProfilePagerActivity.class);
        assertEquals(1, profile.getBundleExtra("arg_data_bundle").getInt("position"));
    }

    @Test
    public void basicMemberUnlocksALockedVisitorWithCoins() throws Exception {
        members();
        // 130 coins and 30 left after the unlock, so one unlock costs 100.
        server.giveCoins("Vera", 130);
        server.visit("Bert", "Vera");
        server.visit("Carl", "Vera");
        MainActivity main = logInAndOpen("Vera", 5);
        // the newest visitor is shown, the other one waits to be unlocked
        String texts = texts(main);
        // "Jetzt freischalten" is the label the locked entry shows in place of Bert's name.
        assertTrue(texts, texts.contains("Carl") && !texts.contains("Bert") && texts.contains("Jetzt freischalten"));

        RecyclerView list = main.findViewById(R.id.profile_visitor_list);
        // Tapping the locked entry opens UnlockWithCoinsFragment as a child fragment under that
        // tag.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        ProfileVisitorsFragment visitors = (ProfileVisitorsFragment) shown(main);
        UnlockWithCoinsFragment unlock = (UnlockWithCoinsFragment) visitors.getChildFragmentManager()
                .findFragmentByTag("fragment_profilevisitors_click_dialog");
        unlock.getView().findViewById(R.id.unlock_item_button).performClick();
        idle(600);

        assertEquals(30, server.getCredits("Vera"));
        assertTrue(texts(main), texts(main).contains("Bert"));
        // Once unlocked, Bert's profile starts directly with his user id.
        Intent profile = nextStarted(main, UserProfileActivity.class);
        assertEquals(server.getUserId("Bert"), profile.getBundleExtra("arg_data_bundle").getInt("extra_user_id"));
    }

    @Test
    public void noVisitorsShowsTheEmptyState() throws Exception {
        members();
        MainActivity main = logInAndOpen("Vera", 5);
        // Without visits, the no-results view is visible and shows the no-visitors title.
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_visitor_no_results_view).getVisibility());
        assertTrue(texts(main), texts(main).contains(main.getString(R.string.visitors_no_visitors_title)));
    }

    @Test
    public void theVisitorsPushOpensTheList() throws Exception {
        members();
        server.visit("Bert", "Vera");
        Map<String, String> push = new HashMap<>();
        // Push type 3 is the visitors push and needs no user fields.
        push.put("id", "3");
        MainActivity main = tapPush("Vera", push);
        assertEquals(ProfileVisitorsFragment.class, shown(main).getClass());
        assertTrue(texts(main), texts(main).contains("Bert"));
    }
}
