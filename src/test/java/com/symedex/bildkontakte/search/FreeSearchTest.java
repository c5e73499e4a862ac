package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Search;

/** Job 2, rest: a visitor without account reads the search's public data and is not turned out. */
public class FreeSearchTest extends MemberTestBase {

    @Test
    public void aFreeVisitorsSearchShowsTheWallOfFameAndStaysInFreeMode() throws Exception {
        member("Anna", "w", "m", "1990-05-17", "10997");
        Search.of(server).addPicture("Anna", picture(1));
        Search.of(server).enterWallOfFame("Anna");
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_free_button).performClick();
        MainActivity main = open(nextStarted(intro));
        // Startseite has no free-mode path: without an account the server gives it no current user
        HomeFragment home = (HomeFragment) shown(main);
        String error = main.getString(R.string.home_no_connection);
        until(() -> visibleTexts(home.getView()).contains(error));
        assertTrue(visibleTexts(home.getView()).contains(error));

        SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        RecyclerView firstRow = search.getView().findViewById(R.id.hListView1);
        until(() -> firstRow.getAdapter() != null && firstRow.getAdapter().getItemCount() > 0);
        assertEquals(1, firstRow.getAdapter().getItemCount());
        assertTrue(server.getRequests().contains("GET /api/wallOfFame/deliver/"));

        // the routes that need an account answer without turning the visitor out to the intro
        until(() -> server.getRequests().contains("POST /api/currentUser/"));
        idle(500);
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            assertNotEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(SessionHandler.getInstance().isFreeMode());
    }
}
