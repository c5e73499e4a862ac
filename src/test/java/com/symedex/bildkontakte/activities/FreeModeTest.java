/*
 * Enters free mode through the intro's free button and opens the main screen it starts. The drawer
 * must show the free header instead of the member header. Tapping the mailbox row must show a
 * register offer, and accepting the offer must start the intro and end free mode in the session.
 */
package com.symedex.bildkontakte.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.data.SessionHandler;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: browsing without an account from the intro; a section that needs one offers to register. */
public class FreeModeTest extends AppTestBase {

    @Test
    public void freeModeShowsTheFreeDrawerAndOffersToRegisterForTheMailbox() throws Exception {
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_free_button).performClick();
        MainActivity main = open(nextStarted(intro));
        idle(300);

        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_drawer_profile_free).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation_drawer_profile_basic).getVisibility());
        ListView drawer = main.findViewById(R.id.navigation_drawer_listview);
        // Row index 3 is the fourth row of the list. Its texts are checked before the tap, so a
        // reordered drawer fails at that check and not at the dialog.
        int mailbox = 3; // the free drawer's "Postfach", section 4
        View row = drawer.getAdapter().getView(mailbox, null, drawer);
        assertTrue(visibleTexts(row).contains("Postfach"));
        // The position is also passed as the item id.
        drawer.performItemClick(row, mailbox, mailbox);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.doalog_title_free_register), shadowOf(offer).getTitle().toString());
        // The positive button accepts the offer.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(nextStarted(main, IntroActivity.class));
        // Free mode is already off once the intro has been started.
        assertFalse(SessionHandler.getInstance().isFreeMode());
    }
}
