/*
 * Plays the matching game through its screens as a member who logged in through the intro and
 * opened the game from the drawer. Each step taps the yes, no or maybe button and then reads the
 * partner on the pager's front page. The server's decision log is the reference for what each tap
 * sent. Dialogs are checked for the match, the end of candidates and the daily limit. openMatching
 * and child are static so other test classes reuse them.
 */
package com.symedex.bildkontakte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16: the matching game (yes / no / maybe, the match, the empty state, the daily limit). */
public class MatchingGameTest extends AppTestBase {

    /** Logs in as the member through the intro's log-in screen and opens "Matching" from the drawer. */
    static MatchingContainerFragment openMatching(String user, String password) throws Exception {
        MainActivity main = logInThroughIntro(user, password);
        // Drawer row 4 opens the matching container.
        tapDrawerRow(main, 4);
        idle(500);
        return (MatchingContainerFragment) shown(main);
    }

    /**
     * Returns the first child fragment of the requested type, or null when none is attached, so a
     * caller expecting one fails only when it uses the result.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void tap(Fragment game, int id) throws InterruptedException {
        game.getView().findViewById(id).performClick();
        idle(600);
    }

    /** The texts of the partner in front (the pager's middle page). */
    private static String shownPartner(MatchingFragment game) {
        for (int i = 0; i < game.pager.getChildCount(); i++) {
            // Only the page whose tag is 1 is read; other pages the pager has laid out are
            // skipped, and null is returned if no page carries that tag.
            if (Integer.valueOf(1).equals(game.pager.getChildAt(i).getTag())) {
                return visibleTexts(game.pager.getChildAt(i));
            }
        }
        return null;
    }

    private void assertShown(MatchingFragment game, String name) {
        String shown = shownPartner(game);
        // On failure the message lists the shown texts and the member's recorded decisions, which
        // tells which tap went astray.
        assertTrue(shown + " " + server.getDecisions("Anna"), shown.contains(name));
    }

    /** Anna (looking for men) and the men Ben, Carl, Dirk, Emil, Fritz, in that order; Frida is no candidate. */
    private void addMembers() {
        server.addUser("Anna", "anna@example.de", "geheim123");
        for (String man : new String[]{"Ben", "Carl", "Dirk", "Emil", "Fritz"}) {
            // The men get explicit extra profile fields; the last member is added with the short
            // form, like the searching member.
            server.addUser(man, man.toLowerCase() + "@example.de", "geheim123", "m", "w", "1988-02-03");
        }
        server.addUser("Frida", "frida@example.de", "geheim123");
    }

    /** Opens the game as Anna and closes the tutorial it shows the first time. */
    private MatchingFragment openGame() throws Exception {
        MatchingFragment game = child(openMatching("Anna", "geheim123"), MatchingFragment.class);
        // On first opening the game shows its tutorial under the tag "dialog"; it is dismissed so
        // that later taps reach the game's buttons.
        DialogFragment tutorial = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(tutorial instanceof MatchingTutorialContainerFragment);
        tutorial.dismiss();
        idle(100);
        return game;
    }

    @Test
    public void playYesNoMaybeGivesTheMatch() throws Exception {
        addMembers();
        // The first candidate has already said yes to the member, so her yes makes a match and the
        // match dialog opens.
        server.decide("Ben", "Anna", 1);
        MatchingFragment game = openGame();
        assertShown(game, "Ben");

        tap(game, R.id.match_matching_decide_yes_layout);
        MatchingMatchDialog match = (MatchingMatchDialog) game.getChildFragmentManager().findFragmentByTag("fragment_matching_match");
        assertTrue(match.getDialog().isShowing());
        match.getView().findViewById(R.id.matching_match_dialog_back_link).performClick();
        idle(100);
        assertShown(game, "Carl");
        // No to the second and maybe to the third; the recorded codes are yes 1, no 2, maybe 3, as
        // the map below shows.
        tap(game, R.id.match_matching_decide_no_layout);
        tap(game, R.id.match_matching_decide_maybe_layout);
        assertShown(game, "Emil");
        int ben = server.getUserId("Ben");
        assertEquals("{" + ben + "=1, " + server.getUserId("Carl") + "=2, " + server.getUserId("Dirk") + "=3}",
                server.getDecisions("Anna").toString());
        // both said yes: each is the other's match partner
        assertEquals(1, (int) server.getDecisions("Ben").get(server.getUserId("Anna")));

        // after Emil only Fritz is left, with no one to follow: he is shown, and the game says there are no more
        tap(game, R.id.match_matching_decide_yes_layout);
        assertShown(game, "Fritz");
        AlertDialog noMore = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noMore.isShowing());
        assertEquals(game.getString(R.string.user_matching_matching_no_more_heading), shadowOf(noMore).getTitle().toString());
    }

    @Test
    public void aBasicMemberBeyondTheDailyLimitIsOfferedPremium() throws Exception {
        addMembers();
        // Thirty earlier "no" decisions (code 2) on extra men are made before the game opens, and
        // the following yes is refused, so thirty is where this member's limit bites.
        for (int i = 0; i < 30; i++) {
            server.addUser("Mann" + i, "mann" + i + "@example.de", "geheim123", "m", "w", "1980-01-01");
            server.decide("Anna", "Mann" + i, 2);
        }
        MatchingFragment game = openGame();
        tap(game, R.id.match_matching_decide_yes_layout);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.user_matching_matching_limit_reached_heading), shadowOf(limit).getTitle().toString());
        // The refused yes changes nothing: the first candidate is still in front and the server
        // still counts 30 decisions.
        assertShown(game, "Ben");
        assertEquals(30, server.getDecisions("Anna").size());
        FragmentActivity main = game.getActivity();
        // The limit dialog's positive button takes the member to the premium screen.
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(shown(main) instanceof PremiumFragment);
    }
}
