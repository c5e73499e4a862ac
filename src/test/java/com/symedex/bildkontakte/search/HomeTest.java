/*
 * Checks the home dashboard shown after log-in. Members, pictures, visits and match decisions
 * seeded on the replacement server make the dashboard list a photo hint, a visitor row and a match
 * row. Tapping those rows, or the top buttons, must replace the main content fragment with the
 * matching section. The RecyclerView only lays out rows near the visible area, so the tests scroll
 * position by position until the wanted text appears before looking up its view. One test binds a
 * recycled view holder to another row's position to check that binding resets the holder's colours
 * and background.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.BaseTabContainerFragment;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.fragments.MatchingContainerFragment;
import com.symedex.bildkontakte.fragments.ProfileOverviewFragment;
import com.symedex.bildkontakte.fragments.ProfileVisitorsFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;

import de.velvetia.bildkontakte.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import stubserver.Search;

/** Job 9: the home dashboard after log-in: its boxes and the sections they open. */
public class HomeTest extends MemberTestBase {

    @Test
    public void aMemberWithAVisitorAndNoPhotoSeesTheVisitorRowAndThePhotoHintAndTheRowOpensTheVisitors() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
        // Only Anna gets a picture, so Ben, the member who logs in, has no photo and is shown the
        // photo hint.
        Search.of(server).addPicture("Anna", picture(1));
        // Anna visits Ben, giving Ben the single visitor that the visitor headline below counts.
        server.visit("Anna", "Ben");
        server.unconfirmEmail("Ben");
        MainActivity main = loggedIn("Ben");
        HomeFragment home = (HomeFragment) shown(main);
        RecyclerView list = home.getView().findViewById(R.id.home_recycler);
        String photo = main.getString(R.string.hint_profile_picture_title);
        // The dashboard fills in after its server answers, so the test waits until the hint text
        // is drawn.
        until(() -> visibleTexts(list).contains(photo));
        assertTrue(visibleTexts(list), visibleTexts(list).contains(photo));
        int photoPosition = list.getChildAdapterPosition(viewWithText(list, photo));
        // the matching tip's view, recycled for the photo hint, takes the hint's own colours
        String matchingTip = main.getString(R.string.hint_matching_play_title);
        // Scrolls one position at a time, at most once per item, until the matching tip's view is
        // laid out.
        for (int i = 0; i < list.getAdapter().getItemCount() && !visibleTexts(list).contains(matchingTip); i++) {
            list.scrollToPosition(i);
            idle(100);
        }
        RecyclerView.ViewHolder tip = list.getChildViewHolder(viewWithText(list, matchingTip));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(tip, photoPosition);
        TextView title = tip.itemView.findViewById(R.id.home_notification_title);
        assertEquals(photo, title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertNull(tip.itemView.findViewById(R.id.home_notification_background_image_container).getBackground());
        // the visitor row lies further down
        String visitors = main.getResources().getQuantityString(R.plurals.home_profile_visitor_headline, 1);
        for (int i = 0; i < list.getAdapter().getItemCount() && !visibleTexts(list).contains(visitors); i++) {
            list.scrollToPosition(i);
            idle(100);
        }
        assertTrue(visibleTexts(list), visibleTexts(list).contains(visitors));

        // Tapping the visitor row must switch the main content to ProfileVisitorsFragment.
        viewWithText(list, visitors).performClick();
        until(() -> shown(main) instanceof ProfileVisitorsFragment);
        assertEquals(ProfileVisitorsFragment.class, shown(main).getClass());
    }

    @Test
    public void aMemberWithAMatchPartnerSeesTheMatchRowAndItOpensMatching() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
        // Both members decide 1 about each other, which must make each the other's match partner
        // on the dashboard.
        server.decide("Ben", "Anna", 1);
        server.decide("Anna", "Ben", 1);
        MainActivity main = loggedIn("Ben");
        HomeFragment home = (HomeFragment) shown(main);
        RecyclerView list = home.getView().findViewById(R.id.home_recycler);
        String partners = main.getResources().getQuantityString(R.plurals.home_matching_partner_headline, 1);
        // Waits until the list holds more than two items, so the scroll loop does not stop over a
        // list that is still loading.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        for (int i = 0; i < list.getAdapter().getItemCount() && !visibleTexts(list).contains(partners); i++) {
            list.scrollToPosition(i);
            idle(100);
        }
        assertTrue(visibleTexts(list), visibleTexts(list).contains(partners));
        View row = viewWithText(list, partners);
        // The match row must show exactly one user, Anna.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.home_user_list_users)).getChildCount());

        row.performClick();
        until(() -> shown(main) instanceof MatchingContainerFragment);
        assertEquals(MatchingContainerFragment.class, shown(main).getClass());
    }

    @Test
    public void theTopItemsButtonsOpenTheirSections() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        MainActivity main = loggedIn("Ben");
        // LinkedHashMap keeps insertion order, so the buttons are tapped in the order listed.
        Map<Integer, Class<?>> buttons = new LinkedHashMap<>();
        buttons.put(R.id.home_button_search, SearchProfilesFragment.class);
        buttons.put(R.id.home_button_mailbox, BaseTabContainerFragment.class);
        buttons.put(R.id.home_button_matching, MatchingContainerFragment.class);
        buttons.put(R.id.home_user_greeting_container, ProfileOverviewFragment.class);
        for (Map.Entry<Integer, Class<?>> button : buttons.entrySet()) {
            // Section 0 is reopened before each button, so the dashboard is shown again after the
            // previous tap replaced it.
            openSection(main, 0);
            // Waits until the dashboard's view for this button exists before clicking it.
            until(() -> main.findViewById(button.getKey()) != null);
            main.findViewById(button.getKey()).performClick();
            until(() -> button.getValue().isInstance(shown(main)));
            assertEquals(button.getValue(), shown(main).getClass());
        }
    }
}
