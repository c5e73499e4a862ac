package com.symedex.bildkontakte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symedex.bildkontakte.services.DeepLinkingService;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

/**
 * Base of the tests that run the app under Robolectric against the replacement server on 127.0.0.1:
 * the server starts before each test and the app's apiBaseUrl setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        String url = server.start(0);
        new PersistentStorage.String(PersistentStorage.ClearSetting.Keep, "apiBaseUrl", url).set(url);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Android creates the application once a process, Robolectric once a test in one JVM: the next
        // test's application registers its deep-link actions again
        Field containers = DeepLinkingService.class.getDeclaredField("containers");
        containers.setAccessible(true);
        ((List<?>) containers.get(DeepLinkingService.getInstance())).clear();
    }

    /** Runs the main looper until the app's background calls have answered (at most about 5 s). */
    protected static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one starts, waiting for the server's answer if need be. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons and fields included) below the given view. */
    protected static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
