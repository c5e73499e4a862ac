/*
 * Sets up a premium member on the test server with three visitors, a mutual match, a maybe and a
 * coin balance, logs him in and reads the navigation drawer's header and rows. row renders one
 * adapter row and joins its visible texts, so counts can be checked as text. The test then taps a
 * row and checks that it becomes the drawer's checked item.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

import org.junit.Test;

/** Job 10: the drawer's header, badge counts and coin balance, as the server holds them. */
public class DrawerTest extends MemberTestBase {

    /**
     * getView with no view to reuse builds a fresh row, so rows are read even when not laid out on
     * screen.
     */
    private static String row(ListView drawer, int row) {
        return visibleTexts(drawer.getAdapter().getView(row, null, drawer));
    }

    @Test
    public void theDrawerShowsTheServersVisitorsMatchesAndCoins() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        for (String name : new String[]{"Anna", "Clara", "Dora"}) {
            member(name, "w", "m", "1990-05-17", "10997");
            server.visit(name, "Ben");
        }
        // Anna and Ben both decide 1, a match; Clara's decision 3 is the maybe that also counts,
        // giving 2 on the matching row.
        server.decide("Anna", "Ben", 1);
        server.decide("Ben", "Anna", 1);
        server.decide("Clara", "Ben", 3);
        server.giveCoins("Ben", 25);
        server.setPremium("Ben", true);
        MainActivity main = loggedIn("Ben");
        idle(1000);

        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_drawer_profile_premium).getVisibility());
        assertTrue(visibleTexts(main.findViewById(R.id.navigation_drawer_profile_premium)).contains("Ben"));
        ListView drawer = main.findViewById(R.id.navigation_drawer_listview);
        // rows: 4 Matching (a match and an open match: Clara's maybe counts, as in the matching lists), 5 Profilbesucher, 9 Coins
        assertTrue(row(drawer, 4), row(drawer, 4).contains("2"));
        assertTrue(row(drawer, 5), row(drawer, 5).contains("3"));
        assertTrue(row(drawer, 9), row(drawer, 9).contains("25"));
        // The counts shown come with the badgeCount request.
        assertTrue(server.getRequests().contains("POST /api/currentUser/badgeCount/"));
        // the row tapped is the one marked
        tapDrawerRow(main, 5);
        idle(300);
        assertEquals(5, drawer.getCheckedItemPosition());
    }
}
