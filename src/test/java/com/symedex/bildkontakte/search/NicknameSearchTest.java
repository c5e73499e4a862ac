/*
 * Checks the nickname tab of the search's tab container. After logging in and opening the search
 * section, the test switches to the second tab by an event and types a text with no hit to see the
 * empty view. It then types part of a nickname, checks the list holds exactly the members whose
 * nicknames contain it regardless of case, and taps the first hit to start a profile screen.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.events.SwitchContainerTabEvent;
import com.symedex.bildkontakte.fragments.BaseTabContainerFragment;
import com.symedex.bildkontakte.fragments.SearchNicknamesFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;

import de.greenrobot.event.EventBus;
import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Job 12: the nickname tab finds members by part of the nickname and opens a profile; no hit shows the empty state. */
public class NicknameSearchTest extends MemberTestBase {

    @Test
    public void partOfANicknameFindsTheMembersAndATapOpensTheProfile() throws Exception {
        // The searching member is a man seeking women; the three women are candidates, and two of
        // their nicknames contain "anna" when case is ignored.
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
        member("Hanna", "w", "m", "1991-05-17", "80331");
        member("Clara", "w", "m", "1992-01-01", "14467");
        MainActivity main = loggedIn("Ben");
        openSection(main, 1);
        FragmentActivity tabs = openSearchTabs(main);
        // Tab index 1 is the nickname tab. EventBus only delivers to registered subscribers, so
        // the post must follow openSearchTabs, whose idling lets the container attach.
        EventBus.getDefault().post(new SwitchContainerTabEvent(1));
        idle(300);
        SearchNicknamesFragment nicknames = find(tabs, SearchNicknamesFragment.class);
        View view = nicknames.getView();
        EditText input = view.findViewById(R.id.search_nicknames_input);

        input.setText("xyz");
        // Each text change gets 800 ms of idling, so any delayed search and the server's answer
        // arrive before the views are read.
        idle(800);
        assertEquals(View.VISIBLE, view.findViewById(R.id.search_nicknames_no_results).getVisibility());

        input.setText("anna");
        idle(800);
        ListView list = view.findViewById(R.id.search_nicknames_list);
        assertEquals(View.GONE, view.findViewById(R.id.search_nicknames_no_results).getVisibility());
        // The lower-case "anna" gives two rows, "Anna" and "Hanna", so matching ignores case and
        // finds the text inside a nickname; "Clara" does not match.
        assertEquals(2, list.getAdapter().getCount());
        String found = visibleTexts(list.getAdapter().getView(0, null, list)) + visibleTexts(list.getAdapter().getView(1, null, list));
        assertTrue(found, found.contains("Anna") && found.contains("Hanna"));
        assertFalse(found.contains("Clara"));

        // Clicks position 0 with id 0 on a freshly inflated row; only that a profile intent was
        // started is checked, not its extras.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNotNull(nextStarted(tabs, UserProfileActivity.class));
    }
}
