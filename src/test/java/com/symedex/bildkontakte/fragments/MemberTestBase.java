/*
 * Gives member-screen tests a shared main activity, set by openMain, and helpers that reach a
 * section through the drawer and a tab through its container's pager. openMain has to run before
 * drawer, because drawer taps the stored activity.
 */
package com.symedex.bildkontakte.fragments;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

/** Tests behind the log-in: the member's main screen, its drawer sections and their tabs. */
abstract class MemberTestBase extends AppTestBase {
    protected MainActivity main;

    /** Logs the member in and opens the main screen as the log-in does. */
    protected void openMain(String nickname, String password) throws Exception {
        main = loggedIn(nickname, password);
    }

    /** Taps a drawer row as a member does (row n opens section n + 1) and returns the shown fragment. */
    protected Fragment drawer(int row) throws Exception {
        // The pause after the tap lets the section's fragment attach before shown() reads it.
        tapDrawerRow(main, row);
        idle(800);
        return shown(main);
    }

    /** Swipes a tab container to the tab and returns the tab's fragment of the given type. */
    protected <T extends Fragment> T tab(Fragment container, int tab, Class<T> type) throws Exception {
        ((ViewPager) container.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        // setCurrentItem switches the page directly rather than through a swipe; the pause lets
        // the tab's fragment attach before the lookup.
        idle(800);
        return shownTab(container, type);
    }

    protected static <T extends Fragment> T shownTab(Fragment container, Class<T> type) {
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Unlike MatchingGameTest.child, a missing tab fails at once with an error naming the type
        // instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
