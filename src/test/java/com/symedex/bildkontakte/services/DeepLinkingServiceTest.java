package com.symedex.bildkontakte.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symedex.bildkontakte.services.DeepLinkingService.Action;
import com.symedex.bildkontakte.services.deeplinkactions.EmailConfirmationTipAction;
import com.symedex.bildkontakte.services.deeplinkactions.LegacyAction;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.services.deeplinkactions.OpenBrowserAction;
import com.symedex.bildkontakte.services.deeplinkactions.OpenProfileAction;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App links ("bildkontakte:" + path + query) become the actions BildkontakteApp registers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkingServiceTest {

    private final DeepLinkingService service = DeepLinkingService.getInstance();

    @After
    public void resetDeepLinkActions() throws Exception {
        // BildkontakteApp.onCreate registers them again for the next test
        Constructor<DeepLinkingService> fresh = DeepLinkingService.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        DeepLinkingService.instance = fresh.newInstance();
    }

    private static void assertAction(Class<?> type, String path, Action action) {
        assertEquals(path, type, action.getClass());
        assertEquals(Arrays.asList(path.split("/")), action.getPathSegments());
    }

    @Test
    public void aLinkBecomesTheFirstRegisteredActionThatHandlesItsPath() {
        // LegacyAction takes profile/<id> too, but OpenProfileAction is registered before it
        assertAction(OpenProfileAction.class, "profile/42", service.parseAction("bildkontakte:/profile/42"));
        assertAction(LegacyAction.class, "help/5", service.parseAction("bildkontakte:/help/5"));
        assertAction(NavigateAction.class, "nav/Info/about", service.parseAction("bildkontakte:/nav/Info/about"));
        assertAction(EmailConfirmationTipAction.class, "tip/email", service.parseAction("bildkontakte:///tip/email"));

        Action browser = service.parseAction("bildkontakte:/open?uri=https%3A%2F%2Fwww.site-de.example%2Fhilfe%3Fa%3D1");
        assertEquals(OpenBrowserAction.class, browser.getClass());
        assertEquals("https://www.site-de.example/hilfe?a=1", browser.getParam("uri"));
    }

    @Test
    public void aLinkNoActionHandlesGivesNull() {
        assertNull(service.parseAction("https://www.site-de.example/nav/Home"));
        assertNull(service.parseAction("bildkontakte:/"));
        assertNull(service.parseAction("bildkontakte:/nav/Info"));      // Info needs a sub-page
        assertNull(service.parseAction("bildkontakte:/nav/mailbox"));   // sections are case-sensitive
        assertNull(service.parseAction("bildkontakte:/tip/email/x"));
    }

    @Test
    public void anActionKeepsPathAndParametersThroughABundleAndItsBuiltLink() {
        Action action = service.parseAction("bildkontakte:/nav/Matching/partner?src=push");

        Action restored = Action.fromBundle(action.toBundle());
        assertAction(NavigateAction.class, "nav/Matching/partner", restored);
        assertEquals("push", restored.getParam("src"));

        Action reparsed = service.parseAction(service.buildUri(restored));
        assertAction(NavigateAction.class, "nav/Matching/partner", reparsed);
        assertEquals("push", reparsed.getParam("src"));
    }
}
