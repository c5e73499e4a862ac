package com.symedex.bildkontakte.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

import org.robolectric.RuntimeEnvironment;

/** Anna logs in through the intro and the login screen; the drawer opens the sections of MainActivity. */
public abstract class MemberTestBase extends AppTestBase {

    /** Logs in from the intro as a member does and answers the MainActivity it leads to. */
    protected MainActivity logInThroughIntro(String user, String password) throws Exception {
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_login_button).performClick();
        BasePopUpActivity login = open(nextStarted(intro, BasePopUpActivity.class));
        ((EditText) login.findViewById(R.id.login_email)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        MainActivity activity = open(nextStarted(login, MainActivity.class));
        idle(300);
        return activity;
    }

    /** Taps the drawer row (row n opens section n + 1) as the member does. */
    protected static void tapDrawerRow(MainActivity main, int row) throws InterruptedException {
        AppTestBase.tapDrawerRow(main, row);
        idle(300);
    }

    /** The screen a BaseEvent opens on a phone: BaseFragmentContainerActivity, started by the given activity. */
    protected static BaseFragmentContainerActivity detail(Activity from) throws Exception {
        return open(nextStarted(from, BaseFragmentContainerActivity.class));
    }

    /** The fragment in the main content frame. */
    protected static Fragment content(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }
}
