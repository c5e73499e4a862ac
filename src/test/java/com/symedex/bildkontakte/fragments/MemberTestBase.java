package com.symedex.bildkontakte.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.SessionHandler;

import de.velvetia.bildkontakte.R;

import org.robolectric.RuntimeEnvironment;

/** Tests behind the log-in: the member's main screen, its drawer sections and their tabs. */
abstract class MemberTestBase extends AppTestBase {
    protected MainActivity main;

    /** Logs the member in and opens the main screen as the log-in does. */
    protected void openMain(String nickname, String password) throws Exception {
        logIn(nickname, password);
        for (int i = 0; i < 50 && !SessionHandler.getInstance().isLoggedIn(); i++) {
            idle(100);
        }
        SessionHandler.getInstance().resetAccessTokenRestricted();
        main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle(500);
    }

    /** Taps a drawer row as a member does (row n opens section n + 1) and returns the shown fragment. */
    protected Fragment drawer(int row) throws Exception {
        tapDrawerRow(main, row);
        idle(800);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** Swipes a tab container to the tab and returns the tab's fragment of the given type. */
    protected <T extends Fragment> T tab(Fragment container, int tab, Class<T> type) throws Exception {
        ((ViewPager) container.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        idle(800);
        return shownTab(container, type);
    }

    protected static <T extends Fragment> T shownTab(Fragment container, Class<T> type) {
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
