/*
 * Builds shared setup for the search tests on top of AppTestBase. member adds a user to the server
 * and places it by postal code, and loggedIn opens MainActivity for that user. openSection and
 * openSearchTabs then drive the drawer and the filter menu item the way taps would. until, find
 * and viewWithText let a test wait for the server's asynchronous answers and then locate a resumed
 * fragment or a clickable view by its text. Tests call member for everyone first, then loggedIn,
 * then openSection(main, 1). openSearchTabs casts the shown fragment to SearchProfilesFragment, so
 * the search section must already be in front.
 */
package com.symedex.bildkontakte.search;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.fragments.SearchProfilesFragment;
import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.fakes.RoboMenuItem;

import stubserver.Search;

/** Members with places, ages and pictures on the replacement server, and a logged-in member's MainActivity. */
public abstract class MemberTestBase extends AppTestBase {

    /** A 1x1 PNG; each member's own colour byte makes its picture id differ. */
    protected static byte[] picture(int colour) {
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        byte[] copy = png.clone();
        // Only the last byte is XORed with the low 8 bits of colour, so picture(1) and picture(2)
        // differ from each other in exactly that byte. A colour of 0, or any multiple of 256,
        // leaves the bytes as decoded.
        copy[copy.length - 1] ^= (byte) colour;
        return copy;
    }

    /** Adds a member (password geheim123) at the place of the postal code; answers the id. */
    protected int member(String nickname, String gender, String searchGender, String birthdate, String postalCode) {
        // The e-mail comes from the lower-cased nickname, so two nicknames differing only in case
        // would get the same address.
        int id = server.addUser(nickname, nickname.toLowerCase() + "@example.de", "geheim123", gender, searchGender, birthdate);
        // The place is set by nickname, so it must follow addUser for that nickname.
        Search.of(server).setPlace(nickname, postalCode);
        return id;
    }

    /** Logs in as the member and opens MainActivity as the login screen does. */
    protected static MainActivity loggedIn(String nickname) throws Exception {
        return loggedIn(nickname, "geheim123");
    }

    /**
     * Runs the main looper, its clock 100 ms on each round (for the screens' delayed posts), until the
     * condition holds (the server's answers may take a while on a busy machine), at most about 10 s.
     */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one already true returns at once. After
        // 100 rounds the loop returns without failing, so callers assert the condition again
        // afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the server's threads wall-clock time, which advancing the
            // looper's clock alone does not.
            Thread.sleep(100);
        }
    }

    /** Opens drawer row n (section n + 1) as a tap does and answers the fragment shown. */
    protected static Fragment openSection(MainActivity main, int row) throws Exception {
        tapDrawerRow(main, row);
        // One second of idling lets the section's fragment attach and start loading before it is
        // returned.
        idle(1000);
        return shown(main);
    }

    /** The fragment of the type (the resumed one, nested ones included) in the activity, or null. */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // A match must also be resumed. An added but not resumed fragment of the type is
            // skipped, and the search goes on into its children and then its later siblings.
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            // The search is depth-first: a fragment's whole subtree is searched before its next
            // sibling, and child managers are read only on added fragments.
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Opens the search's tab container (filter and nickname tabs) as the filter menu item does. */
    protected static FragmentActivity openSearchTabs(MainActivity main) throws Exception {
        SearchProfilesFragment search = (SearchProfilesFragment) shown(main);
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // The filter item starts BaseFragmentContainerActivity. open creates it from the started
        // intent, and 800 ms of idling gives its tabs time to attach.
        FragmentActivity tabs = open(nextStarted(main, BaseFragmentContainerActivity.class));
        idle(800);
        return tabs;
    }

    /** The first view below root whose visible texts contain the text, or null. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are tried first, so the deepest clickable match wins over a clickable
                // parent whose texts also contain the text.
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // The test is a substring match on the texts, so "Anna" also matches a view showing
        // "Hanna". Non-clickable views such as plain labels never match.
        return visibleTexts(root).contains(text) && root.isClickable() ? root : null;
    }
}
