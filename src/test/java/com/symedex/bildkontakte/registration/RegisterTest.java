package com.symedex.bildkontakte.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;

import de.velvetia.bildkontakte.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

    @Test
    public void registerFromIntro() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent()).setup().get();
        intro.findViewById(R.id.intro_register_button).performClick();
        Intent next = nextStarted(intro);
        assertNotNull(next);
        BasePopUpActivity popup = Robolectric.buildActivity(BasePopUpActivity.class, next).setup().get();
        ((EditText) popup.findViewById(R.id.register_username)).setText("Anna_K");
        ((EditText) popup.findViewById(R.id.register_password)).setText("geheim123");
        ((EditText) popup.findViewById(R.id.register_password_repeat)).setText("geheim123");
        ((EditText) popup.findViewById(R.id.register_email)).setText("anna@example.de");
        popup.findViewById(R.id.register_create_profile).performClick();
        Intent create = nextStarted(popup);
        assertNotNull(create);
        assertEquals(R.id.fragment_type_create_profile, create.getIntExtra("fragment_type", 0));
        System.out.println("REQUESTS " + server.getRequests());
    }
}
