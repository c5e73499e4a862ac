/*
 * Logs in through the session handler against the test server, then revokes the user's tokens on
 * the server only. Opening the main screen then makes a call with the old token. Its 401
 * invalid_grant answer must restart the app at the intro in a new, cleared task.
 */
package com.symedex.bildkontakte.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LoginModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;

/** A login the server no longer knows (401 invalid_grant) sends the user back to the intro. */
public class RevokedLoginTest extends AppTestBase {

    @Test
    public void invalidGrantSendsTheUserBackToTheIntro() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        // logged in as LoginFragment does it
        SessionHandler.getInstance().login("Anna", "geheim123", new ApiCallback<LoginModel>() {
            @Override public void onSuccess(LoginModel data, boolean fromCache) { }
            @Override public void onError(ErrorType type, RetrofitError error, LoginModel data) { }
            @Override public void onDataError(ErrorType type, BaseModel<LoginModel> data) { }
        });
        // Half a second gives the login call time to answer before the session is checked and the
        // tokens are revoked.
        idle(500);
        assertTrue(SessionHandler.getInstance().isLoggedIn());
        // The app still holds its tokens and learns of the revocation only from the server's next
        // answer.
        server.revokeTokens("Anna");

        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // One second lets the main screen's calls fail and the restart happen.
        idle(1000);
        Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // Both flags must be set, so the intro starts a new task and clears the old back stack.
        // Any other flags are masked off.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intro.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
