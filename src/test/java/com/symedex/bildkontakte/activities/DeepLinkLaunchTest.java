/*
 * Sends links the way the system does. A browsable VIEW intent is resolved against the manifest,
 * the activity it resolves to is opened, and the MainActivity intent that activity starts is
 * taken. The tests then open that intent, or deliver it again to a running MainActivity, and read
 * where it led: a started activity, the fragment in the content frame, or a dialog. The cases are
 * a profile link that opens only once, a coins link that shows the balance, each link form in a
 * running app, a logged-out user sent to the intro, and an unknown link that ends on home.
 */
package com.symedex.bildkontakte.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.fragments.BaseTabContainerFragment;
import com.symedex.bildkontakte.fragments.HomeFragment;

import de.velvetia.bildkontakte.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 33: links reach the app through the launcher, which hands their action on to the main screen. */
public class DeepLinkLaunchTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The link as Android opens it: the manifest's filters pick the launcher, which starts the main screen. */
    private Intent launch(String link) throws Exception {
        // CATEGORY_BROWSABLE is added as a browser adds it, so only intent filters that allow
        // browsing can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        // The link is the assertion message, so a link that no filter sends to the launcher names
        // itself when it fails.
        assertEquals(link, UpdateCheckActivity.class.getName(), target.activityInfo.name);
        // Setting the class makes the intent explicit for the resolved activity, so open starts
        // exactly that activity.
        view.setClassName(app, target.activityInfo.name);
        // Returns the first MainActivity intent the launcher starts. The caller decides whether to
        // build it, open it or deliver it as a new intent.
        return nextStarted(open(view), MainActivity.class);
    }

    /** The fragment MainActivity shows, by name (a tab container with its type). */
    private static String screenName(MainActivity main) {
        // A tab container's name alone does not tell its sections apart, so its static container
        // type is appended. For example, the coins section becomes BaseTabContainerFragment/4.
        Fragment content = shown(main);
        String name = content.getClass().getSimpleName();
        return content.getClass() == BaseTabContainerFragment.class ? name + "/" + BaseTabContainerFragment.getContainerType() : name;
    }

    @Test
    public void fromTheLauncherAProfileLinkOpensThatMembersProfileAndACoinsLinkTheCoins() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        // addUser returns the new user's id, which becomes the last path segment of the profile
        // link.
        int bert = server.addUser("Bert", "bert@example.de", "geheim123");
        // The balance is set to 35 so the coins screen can later be checked for that number.
        server.giveCoins("Anna", 35);
        logIn("Anna", "geheim123");

        // setup runs create, start and resume, and that pass is expected to act on the link by
        // starting the profile.
        ActivityController<MainActivity> linked = Robolectric.buildActivity(MainActivity.class,
                launch("bildkontakte:/profile/" + bert)).setup();
        Intent profile = nextStarted(linked.get(), UserProfileActivity.class);
        // The profile activity receives the user id inside the arg_data_bundle bundle extra, not
        // as a top-level extra.
        assertEquals(bert, profile.getBundleExtra("arg_data_bundle").getInt("extra_user_id"));
        // back from the profile, the main screen does not open it again
        linked.pause().resume();
        idle(300);
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse(next.getComponent().getClassName().equals(UserProfileActivity.class.getName()));
        }

        // The coins link goes to a newly opened main screen. It must land on tab container type 4,
        // with the balance of 35 among its texts.
        MainActivity main = open(launch("bildkontakte:/nav/Coins"));
        idle(500);
        assertEquals("BaseTabContainerFragment/4", screenName(main));
        String texts = visibleTexts(main.findViewById(R.id.main_content_frame));
        assertTrue(texts, texts.contains("35"));
    }

    @Test
    public void eachLinkFormOpensItsPlaceInTheRunningApp() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        logIn("Anna", "geheim123");
        // One main screen stays alive through the whole loop, and each link reaches it through
        // newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch("bildkontakte:/nav/Home")).setup();
        Map<String, String> places = new LinkedHashMap<>();
        places.put("bildkontakte:/nav/Search", "SearchProfilesFragment");
        places.put("bildkontakte:/nav/Matching/partner", "MatchingContainerFragment");
        places.put("bildkontakte:/nav/ProfileVisitors", "ProfileVisitorsFragment");
        places.put("bildkontakte:/nav/Premium", "PremiumFragment");
        places.put("bildkontakte:/nav/Settings", "BaseTabContainerFragment/3");
        places.put("bildkontakte:/nav/Info/imprint", "BaseFragmentContainerActivity:InformationImpressumFragment");
        places.put("bildkontakte:/profile/edit", "BaseFragmentContainerActivity:ProfileEditFragment");
        places.put("bildkontakte:/profile/authenticity", "BaseFragmentContainerActivity:ProfileECheckFragment");
        places.put("bildkontakte:/coins/buy", "BaseTabContainerFragment/4");
        places.put("bildkontakte:/premium/buy", "PremiumFragment");
        places.put("bildkontakte:/settings/account", "BaseTabContainerFragment/3");
        places.put("bildkontakte:/help/picture", "BasePopUpActivity");
        // A web link with an encoded target parameter also resolves to the launcher, and it must
        // open tab container type 2.
        places.put("https://www.site-de.example/link/mLogin.php?target=%2Fmessage%2Finbox%2F", "BaseTabContainerFragment/2");
        for (Map.Entry<String, String> place : places.entrySet()) {
            Intent link = launch(place.getKey());
            // What launching the link started is drained, so the read after newIntent sees only
            // what the running screen did with the link.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // what came before this link
            }
            main.pause().newIntent(link).resume();
            idle(300);
            Intent started = shadowOf(app).getNextStartedActivity();
            // When nothing was started, the place is the current fragment. Otherwise it is the
            // started class name without its package, and for BaseFragmentContainerActivity it
            // also includes the class of its static pendingFragment.
            String opened = started == null ? screenName(main.get()) : started.getComponent().getShortClassName()
                    .replaceAll(".*\\.", "") + (started.getComponent().getClassName().equals(BaseFragmentContainerActivity.class.getName())
                    ? ":" + BaseFragmentContainerActivity.pendingFragment.getClass().getSimpleName() : "");
            assertEquals(place.getKey(), place.getValue(), opened);
        }

        // the e-mail tip is a dialog over the screen
        main.pause().newIntent(launch("bildkontakte:/tip/email")).resume();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoggedOutMemberGoesToTheIntroAndAnUnknownLinkEndsOnHome() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        Intent main = launch("bildkontakte:/nav/Coins");
        // Only create is run. With nobody logged in, the screen finishes during creation and
        // starts the intro.
        ActivityController<MainActivity> loggedOut = Robolectric.buildActivity(MainActivity.class, main).create();
        assertTrue(loggedOut.get().isFinishing());
        assertEquals(IntroActivity.class.getName(), nextStarted(loggedOut.get()).getComponent().getClassName());
        // The finished controller is destroyed before the second half of the test.
        loggedOut.destroy();

        logIn("Anna", "geheim123");
        main = launch("bildkontakte:/nav/Unknown");
        // An unknown link still reaches MainActivity, but without a deepLinkAction extra, so the
        // screen shows home.
        assertFalse(main.hasExtra("deepLinkAction"));
        MainActivity screen = open(main);
        idle(300);
        assertEquals(HomeFragment.class, shown(screen).getClass());
    }
}
