/*
 * Checks the own profile overview that is opened from the drawer. It compares the name and age
 * shown there with the server's data, follows each entry to the screen it opens, and checks the
 * hint cards a new member sees. The pictures, edit and checks entries start a new container
 * activity, which tap and screen build. The header starts the public profile activity, and the
 * premium entry replaces the fragment in the main screen itself.
 */
package com.symedex.bildkontakte.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.fragments.PremiumFragment;
import com.symedex.bildkontakte.fragments.ProfileECheckFragment;
import com.symedex.bildkontakte.fragments.ProfileEditFragment;
import com.symedex.bildkontakte.fragments.ProfileMyPicturesFragment;
import com.symedex.bildkontakte.fragments.ProfileOverviewFragment;

import de.velvetia.bildkontakte.R;

import org.junit.Test;

/** Job 20: the own profile's overview (drawer header): the member's data, its entries, the hint cards. */
public class ProfileOverviewTest extends ProfileTestBase {

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        start("Greta", true);
        View overview = overview().getView();
        assertEquals("Greta", ((TextView) overview.findViewById(R.id.provile_overview_name)).getText().toString());
        // The age is compared as text with the value the server reports for the member.
        assertEquals(String.valueOf(user("Greta").get("age").getAsInt()),
                ((TextView) overview.findViewById(R.id.profile_overview_age)).getText().toString());
        assertEquals(ProfileMyPicturesFragment.class, shown(tap(R.id.profile_overview_my_pictures_layout).get()).getClass());
        assertEquals(ProfileEditFragment.class, shown(tap(R.id.profile_overview_edit_profile_layout).get()).getClass());
        assertEquals(ProfileECheckFragment.class, shown(tap(R.id.profile_overview_checks_layout).get()).getClass());
        // the own profile as others see it, with the member's id
        overview.findViewById(R.id.profile_overview_header).performClick();
        // The public profile is started from the main screen, with the member id inside a bundle
        // extra rather than as a top-level extra.
        Intent own = nextStarted(main, UserProfileActivity.class);
        assertEquals(server.getUserId("Greta"), own.getBundleExtra("arg_data_bundle").getInt("extra_user_id"));
        overview.findViewById(R.id.profile_overview_premium_layout).performClick();
        idle(300);
        // No new activity here: the premium fragment is checked in the main screen.
        assertEquals(PremiumFragment.class, shown(main).getClass());
    }

    @Test
    public void photoAndEmailHintsForNewMember() throws Exception {
        // false leaves the address unconfirmed, which is what the e-mail card depends on.
        start("Hilde", false);
        ProfileOverviewFragment overview = overview();
        assertTrue(server.getImageIds("Hilde").isEmpty());
        // With no pictures and an unconfirmed address, the pager must hold both a picture card and
        // an e-mail card.
        ViewPager hints = overview.getView().findViewById(R.id.top_news_viewpager);
        assertTrue(visibleTexts(hints).contains(app.getString(R.string.hint_profile_picture_title)));
        // the unconfirmed address has a card of its own, with its own text
        assertTrue(visibleTexts(hints).contains(app.getString(R.string.hint_email_description)));
        // the card leads to the pictures
        hints.findViewById(R.id.top_messages_layout).performClick();
        // findViewById clicked the first view in the pager with that id, and what it started is a
        // new container activity showing the pictures.
        assertEquals(ProfileMyPicturesFragment.class, shown(screen(main).get()).getClass());
    }
}
