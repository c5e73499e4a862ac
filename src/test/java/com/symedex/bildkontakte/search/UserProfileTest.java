/*
 * Robolectric tests for a profile opened from Ben's search results, run against the stub server
 * and its Search helper. The first test walks one long path: open Anna's profile, check that the
 * visit is tracked and that user info is loaded, send a report from the info tab, count the
 * gallery pictures, then page on to the next result. Each step waits for server-side evidence
 * before asserting, because loading runs apart from the test thread. The second test stops the
 * server before the profile is opened and expects the no-connection text in place of the progress
 * indicator.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.UserProfilePagerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.ReportUserDialogFragment;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;
import com.symedex.bildkontakte.fragments.UserFragment;
import com.symedex.bildkontakte.fragments.UserGalleryFragment;
import com.symedex.bildkontakte.fragments.UserInfoFragment;
import com.symedex.bildkontakte.fragments.UserPagerFragment;

import de.velvetia.bildkontakte.R;

import java.util.List;

import org.junit.Test;

import stubserver.Search;

/** Job 13: a member's profile opened from a search result: info and gallery tabs, the visit, the report, the next profile. */
public class UserProfileTest extends MemberTestBase {

    @Test
    public void aSearchResultOpensTheProfileWithInfoAndGalleryRecordsTheVisitAndTakesAReport() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
        member("Clara", "w", "m", "1992-01-01", "14467");
        // Two pictures are added, so the gallery adapter later counts exactly 2.
        Search.of(server).addPicture("Anna", picture(1));
        Search.of(server).addPicture("Anna", picture(2));
        MainActivity main = loggedIn("Ben");
        SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        RecyclerView results = search.getView().findViewById(R.id.haveyouseen_gridview);
        viewWithText(results, "Anna").performClick();

        Intent started = nextStarted(main, UserProfilePagerActivity.class);
        assertNotNull(started);
        final UserProfilePagerActivity profile = open(started);
        // The visitor-tracking request is used as the sign that the profile has loaded, so the
        // text and request checks that follow do not race it.
        until(() -> server.getRequests().contains("POST /api/trackProfileVisitor/"));
        UserFragment user = find(profile, UserFragment.class);
        assertTrue(visibleTexts(user.getView()).contains("Berlin"));
        assertTrue(server.getRequests().contains("GET /api/userInfo/"));
        // the visit: Anna has Ben as visitor
        assertTrue(server.getUserJson("Anna").contains("\"profileVisitors\":1"));

        // info tab: report with a reason; without a comment the send button stays off
        until(() -> find(profile, UserInfoFragment.class) != null);
        UserInfoFragment info = find(profile, UserInfoFragment.class);
        info.getView().findViewById(R.id.user_info_report).performClick();
        idle(300);
        // The report dialog is found by its tag on the activity's fragment manager, not among the
        // tab's fragments.
        ReportUserDialogFragment report = (ReportUserDialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag("dialog_report_user");
        View dialog = report.getView();
        ((Spinner) dialog.findViewById(R.id.v_reason_entry)).setSelection(1);
        idle(100);
        // With a reason chosen but the comment still empty, send stays disabled; setting the text
        // is what enables it.
        assertFalse(dialog.findViewById(R.id.button_send).isEnabled());
        ((EditText) dialog.findViewById(R.id.editText_message)).setText("Die Bilder zeigen jemand anderen.");
        assertTrue(dialog.findViewById(R.id.button_send).isEnabled());
        dialog.findViewById(R.id.button_send).performClick();
        // The report is sent apart from the test thread, so the test waits for the stub to hold it
        // before reading its fields.
        until(() -> !Search.of(server).getReports().isEmpty());
        List<Search.Report> reports = Search.of(server).getReports();
        assertEquals(1, reports.size());
        assertEquals(server.getUserId("Anna"), reports.get(0).userId);
        assertEquals(2, reports.get(0).reason);
        assertEquals("Die Bilder zeigen jemand anderen.", reports.get(0).text);

        // gallery tab: both pictures
        user.getView().findViewById(R.id.user_section_gallery).performClick();
        idle(500);
        UserGalleryFragment gallery = find(profile, UserGalleryFragment.class);
        assertEquals(2, ((GridView) gallery.getView().findViewById(R.id.user_gallery_gridview)).getAdapter().getCount());

        // the pager goes on to the next result
        UserPagerFragment pager = find(profile, UserPagerFragment.class);
        ((ViewPager) pager.getView().findViewById(R.id.user_pager_viewpager)).setCurrentItem(1, false);
        until(() -> server.getUserJson("Clara").contains("\"profileVisitors\":1"));
        assertTrue(server.getUserJson("Clara").contains("\"profileVisitors\":1"));
    }

    @Test
    public void aProfileThatCannotBeLoadedShowsTheMissingConnectionInsteadOfTheSpinner() throws Exception {
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
        MainActivity main = loggedIn("Ben");
        SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        RecyclerView results = search.getView().findViewById(R.id.haveyouseen_gridview);
        // The server is stopped after the results are shown but before the tap, so only the
        // profile load fails.
        server.stop();
        viewWithText(results, "Anna").performClick();

        UserProfilePagerActivity profile = open(nextStarted(main, UserProfilePagerActivity.class));
        // The wait ends once the progress indicator is gone, which is the state the test then
        // asserts.
        until(() -> find(profile, UserFragment.class) != null
                && find(profile, UserFragment.class).getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, find(profile, UserFragment.class).getView().findViewById(R.id.progress).getVisibility());
        // The text is searched across the whole window's decor view, not only the profile
        // fragment.
        assertTrue(visibleTexts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.dialog_text_no_connection)));
    }
}
