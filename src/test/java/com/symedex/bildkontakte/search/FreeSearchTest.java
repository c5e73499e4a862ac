/*
 * Follows a visitor who enters through the intro's free button without an account. The home screen
 * shows its no-connection text, yet the search section still lists the wall-of-fame member. A
 * filter set by hand narrows the grid to the member who fits. No route that needs an account sends
 * the visitor back to the intro. Anna is a woman looking for men and has a picture and a
 * wall-of-fame entry, while Emil is a man looking for women, so a filter for women tells them
 * apart.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.fragments.SearchFilterFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Search;

/** Job 2, rest: a visitor without account searches the server's members and is not turned out. */
public class FreeSearchTest extends MemberTestBase {

    @Test
    public void aFreeVisitorsSearchListsTheMembersOfTheFilterAndStaysInFreeMode() throws Exception {
        member("Anna", "w", "m", "1990-05-17", "10997");
        member("Emil", "m", "w", "1985-02-01", "10997");
        // The picture and the wall-of-fame entry put Anna in the search's first row.
        Search.of(server).addPicture("Anna", picture(1));
        Search.of(server).enterWallOfFame("Anna");
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_free_button).performClick();
        MainActivity main = open(nextStarted(intro));
        // Startseite has no free-mode path: without an account the server gives it no current user
        HomeFragment home = (HomeFragment) shown(main);
        String error = main.getString(R.string.home_no_connection);
        // until waits for the text to appear; the assert after it fails the test if it never did.
        until(() -> visibleTexts(home.getView()).contains(error));
        assertTrue(visibleTexts(home.getView()).contains(error));

        // Section 1 is the search.
        SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        RecyclerView firstRow = search.getView().findViewById(R.id.hListView1);
        until(() -> firstRow.getAdapter() != null && firstRow.getAdapter().getItemCount() > 0);
        // Only Anna is on the wall of fame, so the first row holds a single item.
        assertEquals(1, firstRow.getAdapter().getItemCount());
        // the visitor did nothing wrong: no error alert over the search
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert == null || !alert.isShowing());
        assertTrue(server.getRequests().contains("GET /api/wallOfFame/deliver/"));

        // without a profile the visitor fills in the filter: a man looking for women up to 60 in Berlin
        FragmentActivity tabs = openSearchTabs(main);
        SearchFilterFragment filter = find(tabs, SearchFilterFragment.class);
        ((Spinner) filter.getView().findViewById(R.id.search_filter_my_gender)).setSelection(1);
        ((Spinner) filter.getView().findViewById(R.id.search_filter_gender)).setSelection(0);
        ((Spinner) filter.getView().findViewById(R.id.search_filter_age_to)).setSelection(60 - 18);
        filter.getView().findViewById(R.id.search_filter_place).performClick();
        choosePlace(tabs, "Berlin");
        filter.getView().findViewById(R.id.search_filter_apply).performClick();
        // The grid reloads with the new filter; Anna fits it, while Emil is a man and does not.
        until(() -> visibleTexts(search.getView().findViewById(R.id.haveyouseen_gridview)).contains("Anna"));
        String shown = visibleTexts(search.getView().findViewById(R.id.haveyouseen_gridview));
        assertTrue(shown, shown.contains("Anna"));
        assertFalse(shown, shown.contains("Emil"));

        // the routes that need an account answer without turning the visitor out to the intro
        until(() -> server.getRequests().contains("POST /api/currentUser/"));
        // After the currentUser request is seen, the idle gives the app time to react to its
        // answer before the started activities are checked.
        idle(500);
        // The loop drains every activity the application started, and none of them may be the
        // intro.
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            assertNotEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(SessionHandler.getInstance().isFreeMode());
    }
}
