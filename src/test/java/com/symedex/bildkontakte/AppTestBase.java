package com.symedex.bildkontakte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;

import com.symedex.bildkontakte.data.AlertsHandler;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.ApiHandler;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.MessagingHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.repositories.RepositoryManager;
import com.symedex.bildkontakte.services.DeepLinkingService;
import com.symedex.bildkontakte.utils.UpdateChecker;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.velvetia.bildkontakte.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;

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
        // Calls keeps its setting and adapters in static fields: give them this test's server
        Field setting = Calls.class.getDeclaredField("baseUrlSetting");
        setting.setAccessible(true);
        setting.set(null, new PersistentStorage.String(PersistentStorage.ClearSetting.Keep, "apiBaseUrl", url));
        resetStatics(Calls.class, "authCalls", "cachedAuthCalls", "termsAuthCalls", "unauthCalls");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // answers still on their way belong to this test, not to the next one's main looper
        idle(300);
        // Android creates the application once a process, Robolectric once a test in one JVM: the next
        // test's application registers its deep-link actions again
        Field containers = DeepLinkingService.class.getDeclaredField("containers");
        containers.setAccessible(true);
        ((List<?>) containers.get(DeepLinkingService.getInstance())).clear();
        // the same for the app's other process-wide singletons (session, login token, free mode,
        // user data) and its event bus: the next test starts as a fresh process does
        resetStatics(EventBus.class, "defaultInstance");
        // Crouton's queue shows one message after another, each removed by a post this test's looper drops
        Crouton.cancelAllCroutons();
        for (Class<?> singleton : new Class<?>[]{ApiHandler.class, SessionHandler.class, ProfileHandler.class,
                RegistrationHandler.class, CoinsSpendingHandler.class, MessagingHandler.class, AlertsHandler.class,
                RepositoryManager.class}) {
            resetStatics(singleton, "instance");
        }
        resetStatics(PersistentStorage.class, "ourInstance");
        Field lastCheck = UpdateChecker.class.getDeclaredField("lastCheck");
        lastCheck.setAccessible(true);
        lastCheck.set(UpdateChecker.Companion.getInstance(), 0L);
    }

    private static void resetStatics(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Taps drawer row n (section n + 1) as the member does, without the drawer's animation (Robolectric draws no frames). */
    protected static void tapDrawerRow(Activity main, int row) {
        DrawerLayout drawerLayout = main.findViewById(R.id.main_drawer_layout);
        View drawer = main.findViewById(R.id.main_navigation_drawer);
        ListView list = main.findViewById(R.id.navigation_drawer_listview);
        drawerLayout.openDrawer(drawer, false);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        drawerLayout.closeDrawer(drawer, false);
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

    /** The next activity of the given type the given one starts, passing over others (e.g. MainActivity's update check). */
    protected static Intent nextStarted(Activity activity, Class<? extends Activity> type) throws InterruptedException {
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Looks up the query in the place search the screen has just started and hands its first place back to the screen. */
    protected static void choosePlace(Activity screen, String query) throws Exception {
        Intent placeSearch = nextStarted(screen);
        Activity places = open(placeSearch);
        ((EditText) places.findViewById(R.id.search_input)).setText(query);
        idle(300);
        ListView list = places.findViewById(R.id.search_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(screen).receiveResult(placeSearch, Activity.RESULT_OK, shadowOf(places).getResultIntent());
    }

    /** Creates, starts and resumes the activity the intent names, as Android does for a started one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /**
     * Logs in as the login screen does (token stored, session no longer restricted), for tests that start behind it,
     * waiting for the server's answer however long a loaded machine takes.
     */
    protected static void logIn(String user, String password) throws InterruptedException {
        SessionHandler.getInstance().login(user, password, new ApiCallback<LoginModel>() {
            @Override public void onSuccess(LoginModel data, boolean fromCache) { }
            @Override public void onError(ErrorType type, RetrofitError error, LoginModel data) { }
            @Override public void onDataError(ErrorType type, BaseModel<LoginModel> data) { }
        });
        idle(500);
        for (int i = 0; i < 200 && !SessionHandler.getInstance().isLoggedIn(); i++) {
            idle(50);
        }
        SessionHandler.getInstance().resetAccessTokenRestricted();
    }

    /** Logs in and opens MainActivity as the login screen does. */
    protected static MainActivity loggedIn(String user, String password) throws Exception {
        logIn(user, password);
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle(500);
        return main;
    }

    /** Logs in from the intro as a member does and answers the MainActivity it leads to. */
    protected static MainActivity logInThroughIntro(String user, String password) throws Exception {
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        intro.findViewById(R.id.intro_login_button).performClick();
        BasePopUpActivity login = open(nextStarted(intro, BasePopUpActivity.class));
        ((EditText) login.findViewById(R.id.login_email)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        MainActivity main = open(nextStarted(login, MainActivity.class));
        idle(300);
        return main;
    }

    /** The fragment in the main content frame. */
    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }
}
