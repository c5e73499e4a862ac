/*
 * Tests the profile search against members placed by postal code around the searching member. It
 * covers the list shown on opening the section, the switch to extended results further away, the
 * first row of wall-of-fame members, the filter tab's age and radius handling, and
 * SearchResultProvider's paging on its own. Most tests start from benSearching, open drawer row 1
 * and wait with until for a nickname in the results grid, since results come from the server
 * asynchronously. Assertions read the grid's concatenated visible texts, so order is checked by
 * comparing substring positions.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.UserProfilePagerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.models.SearchFilterModel;
import com.symedex.bildkontakte.data.repositories.RepositoryManager;
import com.symedex.bildkontakte.fragments.SearchFilterFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;
import com.symedex.bildkontakte.fragments.UserPagerFragment;
import com.symedex.bildkontakte.resultproviders.ResultProvider;
import com.symedex.bildkontakte.resultproviders.SearchResultProvider;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import stubserver.Search;

/** Job 11: the search with the saved filter, its split into normal and extended results, the filter tab, the first row. */
public class SearchTest extends MemberTestBase {

    /** Ben, a man in Berlin-Mitte looking for women; women looking for men at 5 km, 26 km and 150 km (Leipzig). */
    private MainActivity benSearching() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
        member("Clara", "w", "m", "1992-01-01", "14467");
        member("Dora", "w", "m", "1985-07-07", "04109");
        // Emil is a man and Frida seeks women, so neither fits a man seeking women and both must
        // stay out of every result; Dora's postal code is the far one.
        member("Emil", "m", "w", "1990-01-01", "10585");
        member("Frida", "w", "w", "1990-01-01", "10585");
        // Only Anna gets a picture and a wall-of-fame entry, so the first row holds exactly one
        // member.
        Search.of(server).addPicture("Anna", picture(1));
        Search.of(server).enterWallOfFame("Anna");
        return loggedIn("Ben");
    }

    /** The texts of the pager's page in front. */
    private static String shownPage(UserPagerFragment pager) {
        // The page in front is taken to be the child whose menu is visible, as a fragment pager
        // adapter marks its current page. An empty string means no page has a view yet, so until
        // keeps polling.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page.isMenuVisible() && page.getView() != null) {
                return visibleTexts(page.getView());
            }
        }
        return "";
    }

    private static String results(SearchProfilesFragment search) {
        return visibleTexts(search.getView().findViewById(R.id.haveyouseen_gridview));
    }

    @Test
    public void searchListsTheMembersOfTheFilterNearestFirstThenTheWiderRing() throws Exception {
        MainActivity main = benSearching();
        // Magdeburg, 127 km: further away, but nearer than Dora
        member("Magda", "w", "m", "1990-01-01", "39104");
        final SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        until(() -> results(search).contains("Clara"));

        String shown = results(search);
        // Anna at about 5 km must come before Clara at 26 km. The indexOf >= 0 check also fails
        // the test when Anna is missing, where -1 would otherwise sort before any index.
        assertTrue(shown, shown.indexOf("Anna") >= 0 && shown.indexOf("Anna") < shown.indexOf("Clara"));
        // Dora is too far for the normal results, and Emil and Frida fail the gender filter.
        assertFalse(shown, shown.contains("Dora") || shown.contains("Emil") || shown.contains("Frida"));
        // The server logs each request as method plus path, so the normal search is expected as a
        // POST.
        assertTrue(server.getRequests().contains("POST /api/search/"));

        // the split row offers the members further away
        search.getView().findViewById(R.id.search_split_extend_search).performClick();
        RecyclerView list = search.getView().findViewById(R.id.haveyouseen_gridview);
        until(() -> {
            // Scrolling to the last item each round makes the grid bind the rows at its end, where
            // further results are appended, so their texts become visible.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return results(search).contains("Dora");
        });
        assertTrue(results(search).contains("Dora"));
        assertTrue(server.getRequests().contains("GET /api/extendedSearch/"));
        // a member further away opens on her own profile
        viewWithText(list, "Magda").performClick();
        // The tap starts the pager activity; open creates it, and find takes its resumed
        // UserPagerFragment.
        UserPagerFragment pager = find(open(nextStarted(main, UserProfilePagerActivity.class)), UserPagerFragment.class);
        until(() -> shownPage(pager).contains("Magdeburg"));
        assertTrue(shownPage(pager), shownPage(pager).contains("Magdeburg"));
    }

    @Test
    public void theFirstRowShowsTheWallOfFameAndATapIsCountedAndOpensTheProfile() throws Exception {
        MainActivity main = benSearching();
        SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        RecyclerView firstRow = search.getView().findViewById(R.id.hListView1);
        // Waits for the first row to lay out at least one child before its adapter count is
        // checked.
        until(() -> firstRow.getChildCount() > 0);
        assertEquals(1, firstRow.getAdapter().getItemCount());

        firstRow.getChildAt(0).performClick();
        assertNotNull(nextStarted(main, UserProfileActivity.class));
        // The wall-of-fame click is counted on the server asynchronously, so it is polled after
        // the profile intent is seen.
        until(() -> Search.of(server).getWallOfFameClicks("Anna") == 1);
        assertEquals(1, Search.of(server).getWallOfFameClicks("Anna"));
    }

    @Test
    public void theFilterTabRefusesAgesRunningBackwardsAndASavedFilterReloadsTheList() throws Exception {
        MainActivity main = benSearching();
        final SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        until(() -> results(search).contains("Clara"));
        FragmentActivity tabs = openSearchTabs(main);
        SearchFilterFragment filter = find(tabs, SearchFilterFragment.class);
        View view = filter.getView();
        Spinner ageFrom = view.findViewById(R.id.search_filter_age_from);
        Spinner ageTo = view.findViewById(R.id.search_filter_age_to);
        // Spinner positions start at age 18, so position 40 - 18 selects 40 and 30 - 18 selects
        // 30, a range that runs backwards.
        ageFrom.setSelection(40 - 18);
        ageTo.setSelection(30 - 18);
        view.findViewById(R.id.search_filter_apply).performClick();
        idle(200);
        SearchFilterModel saved = (SearchFilterModel) RepositoryManager.getInstance().get(SearchFilterModel.class).find(null);
        // The stored upper age stays 99 instead of taking 30, so a backwards range is not saved as
        // chosen; the lower age is not checked here.
        assertEquals(99, saved.getAgeTo());

        // 20 km: Clara in Potsdam drops out
        ageFrom.setSelection(0);
        // Ages go back to the full 18 to 99, so only the radius narrows the list on this second
        // apply.
        ageTo.setSelection(99 - 18);
        ((Spinner) view.findViewById(R.id.search_filter_radius)).setSelection(0);
        view.findViewById(R.id.search_filter_apply).performClick();
        until(() -> results(search).contains("Anna") && !results(search).contains("Clara"));
        // A valid apply finishes the tab container, and the search list behind it reloads with the
        // new filter.
        assertTrue(tabs.isFinishing());
        String shown = results(search);
        assertTrue(shown, shown.contains("Anna"));
        assertFalse(shown, shown.contains("Clara"));
    }

    @Test
    public void theProviderPagesTheNormalResultsThenTheRingsOfTheExtendedSearch() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        for (int i = 0; i < 45; i++) {
            // The 45 near members alternate between the two postal codes, all within the 100 km
            // filter below; Magda and Lea are added after them and lie beyond it.
            member("Nah" + i, "w", "m", "1990-01-01", i % 2 == 0 ? "10997" : "14467");
        }
        member("Magda", "w", "m", "1990-01-01", "39104");
        member("Lea", "w", "m", "1990-01-01", "04109");
        // Logs in without opening MainActivity, since the provider is driven directly.
        logIn("Ben", "geheim123");
        SearchFilterModel filter = new SearchFilterModel('w', 'm', 18, 99, "D", "2001", "10115", "Berlin", 100);
        // The filter is built by hand rather than read from the repository, so this test does not
        // go through the filter tab.
        SearchResultProvider provider = new SearchResultProvider(filter);

        List<SearchResultProvider.Result> first = load(provider, 0, 40);
        assertEquals(40, first.size());
        List<SearchResultProvider.Result> second = load(provider, 40, 40);
        // There are 47 results in all: 40 on the first page, then the 5 remaining normal ones and
        // 2 extended ones, giving 7 although 40 were asked for.
        assertEquals(7, second.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(SearchResultProvider.ResultType.SearchResult, second.get(i).getResultType());
        }
        // Magdeburg (127 km) in the ring 120..140, Leipzig (150 km) in 140..160
        assertEquals("Magda", second.get(5).getNickname());
        assertEquals("Lea", second.get(6).getNickname());
        // Only Lea's type is asserted, and only Magda's position.
        assertEquals(SearchResultProvider.ResultType.ExtendedResult, second.get(6).getResultType());
    }

    private static List<SearchResultProvider.Result> load(SearchResultProvider provider, int start, int length)
            throws InterruptedException {
        final List<SearchResultProvider.Result> got = new ArrayList<>();
        // load returns as soon as any callback has delivered results. If nothing arrives, until
        // gives up after about 10 s and the list is empty.
        provider.loadResults(start, length, new ResultProvider.ResultRunnable<SearchResultProvider.Result>() {
            @Override
            public void onResults(int position, int count, Collection<SearchResultProvider.Result> results) {
                got.addAll(results);
            }
        });
        until(() -> !got.isEmpty());
        return got;
    }
}
