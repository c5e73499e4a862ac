/*
 * Tests the feedback screens and the in-app rating dialog. sendFeedback taps a kind row on the
 * kinds popup, opens the text popup that click starts, types the text and fires the save menu
 * item. The kinds popup is reached either through drawer, information, about and its feedback
 * button, or directly with a fragment_type extra. The rating tests build MainActivity with an
 * ActivityController so they can pause and resume it; ratingDialog forces the rating due time into
 * the past before resuming, and rate taps a star and the continue button.
 */
package com.symedex.bildkontakte.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.RateAppFragment;

import de.velvetia.bildkontakte.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 31: feedback of the four kinds, and the rating dialog the registered strategies show. */
public class FeedbackAndRatingTest extends MemberTestBase {

    /**
     * Row 12 opens drawer section 13, the information section.
     */
    private static final int INFORMATION_ROW = 12;

    /** The feedback screen's text screen for the given kind row, with the text typed in, saved. */
    private BasePopUpActivity sendFeedback(BasePopUpActivity kinds, int kindRow, String text) throws Exception {
        // kindRow is the view id of a kind's row on the kinds screen, not an index.
        kinds.findViewById(kindRow).performClick();
        BasePopUpActivity input = open(nextStarted(kinds, BasePopUpActivity.class));
        idle(200);
        ((EditText) input.findViewById(R.id.edit_profile_input_text)).setText(text);
        // clickMenuItem fires the toolbar item as a tap would; the text screen uses the id
        // action_save_favourite_notice for its save action.
        shadowOf(input).clickMenuItem(R.id.action_save_favourite_notice);
        idle(500);
        return input;
    }

    @Test
    public void feedbackOfOneKindReachesTheServer() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        tapDrawerRow(main, INFORMATION_ROW);
        shown(main).getView().findViewById(R.id.information_about_layout).performClick();
        BaseFragmentContainerActivity about = detail(main);
        about.findViewById(R.id.information_feedback_button).performClick();
        idle(300);
        BasePopUpActivity kinds = open(nextStarted(main, BasePopUpActivity.class));

        BasePopUpActivity input = sendFeedback(kinds, R.id.information_feedback_gefunden_layout, "Die Suche stürzt ab.");
        // Exactly one feedback entry must reach the server, the typed text prefixed with ": ",
        // followed by the sent toast and the text screen finishing.
        assertEquals(Collections.singletonList(": Die Suche stürzt ab."), server.getFeedback());
        assertEquals(main.getString(R.string.feedback_send), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());
    }

    @Test
    public void anEmptyFeedbackIsNotSent() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        logIn("Anna", "geheim123");
        // Opens the kinds screen directly through its fragment_type extra, skipping the drawer and
        // about screens.
        BasePopUpActivity kinds = open(new Intent(RuntimeEnvironment.getApplication(), BasePopUpActivity.class)
                .putExtra("fragment_type", R.id.fragment_type_feedback));
        BasePopUpActivity input = sendFeedback(kinds, R.id.information_feedback_kritik_layout, "");
        // With empty text no POST reaches the feedback endpoint and the text screen stays open for
        // further input.
        assertFalse(server.getRequests().contains("POST /api/feedback/"));
        assertFalse(input.isFinishing());
    }

    /** MainActivity resumed once the two days since installation are over, as TimeSinceInstallation counts them. */
    private RateAppFragment ratingDialog(ActivityController<MainActivity> main) throws Exception {
        // commit, unlike apply, writes synchronously, so the stored next_rating_timestamp is in
        // place before the pause and resume read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_app_preferences_time_since_installation",
                Context.MODE_PRIVATE).edit().putLong("next_rating_timestamp", 1).commit();
        // The pause and resume cycle lets MainActivity check for the dialog again;
        // findFragmentByTag returns null when none was shown, which the low-rating test relies on.
        main.pause().resume();
        idle(300);
        return (RateAppFragment) main.get().getSupportFragmentManager().findFragmentByTag("rate_app_dialog");
    }

    private ActivityController<MainActivity> loggedInMain() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        logIn("Anna", "geheim123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle(300);
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("rate_app_dialog"));
        return main;
    }

    private static void rate(RateAppFragment dialog, int star) throws Exception {
        // the dialog's buttons take one tap at a time (ButterKnife's debouncing): idle between taps
        dialog.getView().findViewById(star).performClick();
        idle(100);
        // The continue button is tapped twice; after the second tap the tests see the outcome, the
        // feedback screen for 2 stars and the store page for 5.
        dialog.getView().findViewById(R.id.rate_app_continue_button).performClick();
        idle(100);
        dialog.getView().findViewById(R.id.rate_app_continue_button).performClick();
        idle(300);
    }

    @Test
    public void aLowRatingLeadsToTheFeedbackAndIsNotAskedAgain() throws Exception {
        ActivityController<MainActivity> main = loggedInMain();
        rate(ratingDialog(main), R.id.rate_app_2star);
        // A 2-star rating opens the feedback kinds popup, marks the app as rated, and ratingDialog
        // then returns null even with the due time forced again, so the member is not asked twice.
        Intent feedback = nextStarted(main.get(), BasePopUpActivity.class);
        assertEquals(R.id.fragment_type_feedback, feedback.getIntExtra("fragment_type", 0));
        assertTrue(BildkontakteApp.getApplicationInstance().getAppRatingController().hasRated());
        assertNull(ratingDialog(main));
    }

    @Test
    public void aHighRatingLeadsToTheStorePage() throws Exception {
        ActivityController<MainActivity> main = loggedInMain();
        RateAppFragment dialog = ratingDialog(main);
        rate(dialog, R.id.rate_app_5star);
        Intent store = nextStarted(main.get());
        // Started intents without data are skipped; the first with data must be the market link
        // built from the app's own package name.
        while (store != null && store.getData() == null) {
            store = nextStarted(main.get());
        }
        assertEquals("market://details?id=" + main.get().getPackageName(), store.getDataString());
        assertTrue(BildkontakteApp.getApplicationInstance().getAppRatingController().hasRated());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("rate_app_dialog"));
    }
}
