/*
 * Follows the launch chain one hop at a time: each intent is opened as an activity, and the next
 * intent that activity starts is read back. In this way the test sees UpdateCheckActivity hand
 * over to MainActivity, and MainActivity, with nobody logged in, hand over to IntroActivity.
 */
package com.symedex.bildkontakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.activities.UpdateCheckActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher activity takes a new user through MainActivity to the intro. */
public class LauncherTest extends AppTestBase {

    @Test
    public void launcherLandsANewUserOnTheIntro() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry and not a class named in the test.
        assertEquals(UpdateCheckActivity.class.getName(), launch.getComponent().getClassName());
        Intent main = nextStarted(open(launch));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent intro = nextStarted(open(main));
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        Activity screen = open(intro);
        // Every visible text in the intro's view tree is joined into one string. That string is
        // also the assertion message, so a failure shows what was on screen.
        String shown = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Registrieren") && shown.contains("Anmelden")
                && shown.contains("Ohne Anmeldung umsehen"));
    }
}
