/*
 * Shared base for the settings tests that adds a settle time after drawer taps and a helper for
 * the detail screen opened from an activity.
 */
package com.symedex.bildkontakte.settings;

import android.app.Activity;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.activities.MainActivity;

/** Anna logs in through the intro and the login screen (AppTestBase); the drawer opens the sections of MainActivity. */
public abstract class MemberTestBase extends AppTestBase {

    /** Taps the drawer row (row n opens section n + 1) as the member does. */
    protected static void tapDrawerRow(MainActivity main, int row) throws InterruptedException {
        // The idle lets the section's fragment be attached before callers look it up through
        // shown.
        AppTestBase.tapDrawerRow(main, row);
        idle(300);
    }

    /** The screen a BaseEvent opens on a phone: BaseFragmentContainerActivity, started by the given activity. */
    protected static BaseFragmentContainerActivity detail(Activity from) throws Exception {
        // Takes the next BaseFragmentContainerActivity started by from and opens it, so callers
        // get a running screen.
        return open(nextStarted(from, BaseFragmentContainerActivity.class));
    }
}
