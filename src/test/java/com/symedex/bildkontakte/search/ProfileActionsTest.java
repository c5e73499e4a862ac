/*
 * Robolectric tests that drive the profile screen Ben reaches from his search results, against the
 * stub server held by the base class. Each test first uses annasProfileForBen to reach Anna's
 * profile, then works one action: the favourite star with its note editor, the first message, or a
 * yes in the matching tab. Each test ends by reading the stub server's stored favourites, messages
 * or decisions rather than trusting the screen alone. The last test removes the matching tab
 * before the answer arrives, to show the decision still lands.
 */
package com.symedex.bildkontakte.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.UserProfilePagerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;
import com.symedex.bildkontakte.fragments.UserFragment;
import com.symedex.bildkontakte.fragments.UserMatchingFragment;
import com.symedex.bildkontakte.fragments.UserMessageFragment;

import de.velvetia.bildkontakte.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13, rest: from a member's profile a member adds a favourite with a note, writes a first message and decides. */
public class ProfileActionsTest extends MemberTestBase {

    /**
     * Set by annasProfileForBen and read afterwards by each test, both to find tab fragments and
     * to hand activity results back to the profile.
     */
    private UserProfilePagerActivity profile;

    /**
     * Both members exist before every test: Ben searches and acts, and Anna is the profile he
     * opens.
     */
    @Before
    public void benAndAnna() {
        member("Ben", "m", "w", "1988-03-01", "10115");
        member("Anna", "w", "m", "1990-05-17", "10997");
    }

    /** Ben opens Anna's profile from his search results and waits for its tabs. */
    private UserFragment annasProfileForBen() throws Exception {
        // Ben logs in, opens section 1 (the search), taps Anna's result, and the started
        // UserProfilePagerActivity is then opened and stored in the profile field.
        MainActivity main = loggedIn("Ben");
        SearchProfilesFragment search = (SearchProfilesFragment) openSection(main, 1);
        RecyclerView results = search.getView().findViewById(R.id.haveyouseen_gridview);
        viewWithText(results, "Anna").performClick();
        profile = open(nextStarted(main, UserProfilePagerActivity.class));
        // The wait ends only when UserFragment exists and its section pager has an adapter, so
        // later tab clicks and menu calls do not hit a pager that has no pages yet.
        until(() -> find(profile, UserFragment.class) != null
                && ((androidx.viewpager.widget.ViewPager) find(profile, UserFragment.class).getView()
                        .findViewById(R.id.user_section_content)).getAdapter() != null);
        return find(profile, UserFragment.class);
    }

    @Test
    public void theStarAddsTheFavouriteAndTheDialogAddsItsNote() throws Exception {
        UserFragment user = annasProfileForBen();
        // The star is selected by calling onOptionsItemSelected directly with a RoboMenuItem, not
        // by tapping a toolbar.
        user.onOptionsItemSelected(new RoboMenuItem(R.id.menu_user_favorite));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Favorit hinzugefügt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // By the time the dialog shows, the favourite is already stored with an empty note; the
        // note comes only from the editor that follows.
        assertEquals(Collections.singletonMap("Anna", ""), server.getFavorites("Ben"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The dialog's positive button starts the note editor as a BasePopUpActivity, whose intent
        // is kept so its result can be matched to it.
        Intent editor = nextStarted(profile, BasePopUpActivity.class);
        BasePopUpActivity popUp = open(editor);
        ((EditText) popUp.findViewById(R.id.edit_profile_input_text)).setText("Trifft sich gern am See");
        shadowOf(popUp).clickMenuItem(R.id.action_save_favourite_notice);
        // Robolectric does not carry the editor's result back by itself, so the popUp's result
        // intent is handed to the profile as a RESULT_OK answer for that same intent.
        shadowOf(profile).receiveResult(editor, Activity.RESULT_OK, shadowOf(popUp).getResultIntent());
        // The toast is the sign that the profile handled the result and the server answered, so
        // the favourites are read only after it appears.
        until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(Collections.singletonMap("Anna", "Trifft sich gern am See"), server.getFavorites("Ben"));
        assertEquals("Notiz gespeichert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMessageTabSendsTheFirstMessageToBothConversations() throws Exception {
        UserFragment user = annasProfileForBen();
        user.getView().findViewById(R.id.user_section_messaging).performClick();
        // The tab click is given time to settle before UserMessageFragment is looked up.
        idle(500);
        UserMessageFragment message = find(profile, UserMessageFragment.class);
        ((EditText) message.getView().findViewById(R.id.user_message_message_input)).setText("Hallo Anna!");
        message.getView().findViewById(R.id.user_message_send).performClick();
        // The wait is on Anna's copy of the conversation; the further idle lets the sent dialog
        // show and the input clear before the checks.
        until(() -> !server.getMessages("Anna", "Ben").isEmpty());
        idle(300);
        // both sides hold it, unread by Anna
        assertEquals("[Hallo Anna!*]", server.getMessages("Ben", "Anna").toString());
        assertEquals("[Hallo Anna!*]", server.getMessages("Anna", "Ben").toString());
        assertEquals("Deine Nachricht wurde gesendet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a successful send, the input field is expected to be empty.
        assertEquals("", ((EditText) message.getView().findViewById(R.id.user_message_message_input)).getText().toString());
    }

    @Test
    public void theMatchingTabRecordsTheYes() throws Exception {
        UserFragment user = annasProfileForBen();
        user.getView().findViewById(R.id.user_section_matching).performClick();
        idle(500);
        UserMatchingFragment matching = find(profile, UserMatchingFragment.class);
        matching.getView().findViewById(R.id.user_matching_decide_yes).performClick();
        // The wait is on Ben's decisions at the server, and the longer idle lets the fade
        // animations finish before their alpha is read.
        until(() -> !server.getDecisions("Ben").isEmpty());
        idle(800);

        // The yes is stored as the value 1, keyed by Anna's user id.
        assertEquals(Collections.singletonMap(server.getUserId("Anna"), 1), server.getDecisions("Ben"));
        // no and maybe fade out, the yes stays
        assertEquals(0f, matching.getView().findViewById(R.id.user_matching_decide_no_layout).getAlpha(), 0.01f);
        assertEquals(1f, matching.getView().findViewById(R.id.user_matching_decide_yes_layout).getAlpha(), 0.01f);
    }

    @Test
    public void aYesToAMatchAnsweredAfterTheTabIsLeftIsStillRecorded() throws Exception {
        // Anna has already said yes to Ben, so Ben's yes answers an existing yes.
        server.decide("Anna", "Ben", 1);
        UserFragment user = annasProfileForBen();
        user.getView().findViewById(R.id.user_section_matching).performClick();
        idle(500);
        UserMatchingFragment matching = find(profile, UserMatchingFragment.class);
        matching.getView().findViewById(R.id.user_matching_decide_yes).performClick();
        // the member leaves the tab before the server answers
        matching.getParentFragmentManager().beginTransaction().remove(matching).commitNow();
        until(() -> !server.getDecisions("Ben").isEmpty());
        idle(500);

        assertEquals(Collections.singletonMap(server.getUserId("Anna"), 1), server.getDecisions("Ben"));
    }
}
