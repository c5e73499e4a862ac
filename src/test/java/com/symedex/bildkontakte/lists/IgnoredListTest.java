/*
 * Opens Vera's ignore list in a container activity, reached from the account tab of the settings
 * (drawer row 11). It waits until both ignored members show, Bert before Carl. It then checks Bert
 * in the grid and deletes him through the fragment's action mode, read by reflection from its
 * actionMode field. The result is checked both on the server and in the list.
 */
package com.symedex.bildkontakte.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.IgnoredListFragment;
import com.symedex.bildkontakte.fragments.SettingsAccountFragment;

import de.velvetia.bildkontakte.R;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;

/** Job 28: the ignore list (settings, account tab): two ignored members listed, one removed. */
public class IgnoredListTest extends MemberListsTestBase {

    @Test
    public void removeOneOfTwoIgnoredMembers() throws Exception {
        members();
        server.ignore("Vera", "Bert");
        server.ignore("Vera", "Carl");
        MainActivity main = logInAndOpen("Vera", 11);
        SettingsAccountFragment account = null;
        // The settings' tabs are child fragments, and the account tab is picked by its type.
        for (Fragment tab : shown(main).getChildFragmentManager().getFragments()) {
            if (tab instanceof SettingsAccountFragment) {
                account = (SettingsAccountFragment) tab;
            }
        }
        account.getView().findViewById(R.id.settings_account_ignore_list_link_layout).performClick();
        BaseFragmentContainerActivity container = open(nextStarted(main, BaseFragmentContainerActivity.class));
        IgnoredListFragment ignored = null;
        // The ignore list is found among the container's fragments by type.
        for (Fragment f : container.getSupportFragmentManager().getFragments()) {
            if (f instanceof IgnoredListFragment) {
                ignored = (IgnoredListFragment) f;
            }
        }
        idle(600);
        GridView grid = container.findViewById(R.id.matchpartner_gridview);
        View list = ignored.getView();
        // waitFor polls because the list may still be filling after the 600 ms idle.
        waitFor(() -> visibleTexts(list).contains("Carl"));
        String texts = visibleTexts(list);
        assertTrue(texts,
                texts.indexOf("Bert") >= 0 && texts.indexOf("Bert") < texts.indexOf("Carl"));

        // Bert selected and removed from the list
        grid.setItemChecked(0, true);
        // The mode started by checking Bert is read from the fragment's actionMode field by
        // reflection.
        Field mode = IgnoredListFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(ignored)).getMenu().performIdentifierAction(R.id.action_delete_ignored_user, 0);
        waitFor(() -> !visibleTexts(list).contains("Bert"));

        // The server keeps only Carl on Vera's ignore list.
        assertEquals(Collections.singletonList("Carl"), server.getIgnored("Vera"));
        texts = visibleTexts(list);
        assertTrue(texts, texts.contains("Carl") && !texts.contains("Bert"));
    }
}
