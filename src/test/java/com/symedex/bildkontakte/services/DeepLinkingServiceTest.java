/*
 * Checks that DeepLinkingService.parseAction turns "bildkontakte:" links into the action type that
 * handles their path, keeping path segments and decoded query parameters. It also checks that
 * links no action handles give null, and that an action survives a round trip through toBundle and
 * fromBundle with path and parameters intact.
 */
package com.symedex.bildkontakte.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.services.DeepLinkingService.Action;
import com.symedex.bildkontakte.services.deeplinkactions.EmailConfirmationTipAction;
import com.symedex.bildkontakte.services.deeplinkactions.LegacyAction;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.services.deeplinkactions.OpenBrowserAction;
import com.symedex.bildkontakte.services.deeplinkactions.OpenProfileAction;

import java.util.Arrays;

import org.junit.Test;

/**
 * App links ("bildkontakte:" + path + query) become the actions BildkontakteApp registers.
 */
public class DeepLinkingServiceTest extends AppTestBase {

    private final DeepLinkingService service = DeepLinkingService.getInstance();

    private static void assertAction(Class<?> type, String path, Action action) {
        // The class must be exactly the expected one, not a subclass, and the path must match
        // segment by segment.
        assertEquals(path, type, action.getClass());
        assertEquals(Arrays.asList(path.split("/")), action.getPathSegments());
    }

    @Test
    public void aLinkBecomesTheFirstRegisteredActionThatHandlesItsPath() {
        // LegacyAction takes profile/<id> too, but OpenProfileAction is registered before it
        assertAction(OpenProfileAction.class, "profile/42", service.parseAction("bildkontakte:/profile/42"));
        assertAction(LegacyAction.class, "help/5", service.parseAction("bildkontakte:/help/5"));
        assertAction(NavigateAction.class, "nav/Info/about", service.parseAction("bildkontakte:/nav/Info/about"));
        // Three slashes, an empty authority, parse to the same path as one slash.
        assertAction(EmailConfirmationTipAction.class, "tip/email", service.parseAction("bildkontakte:///tip/email"));

        Action browser = service.parseAction("bildkontakte:/open?uri=https%3A%2F%2Fwww.site-de.example%2Fhilfe%3Fa%3D1");
        assertEquals(OpenBrowserAction.class, browser.getClass());
        // getParam returns the uri parameter URL-decoded.
        assertEquals("https://www.site-de.example/hilfe?a=1", browser.getParam("uri"));
    }

    @Test
    public void aLinkNoActionHandlesGivesNull() {
        // A link without the app's scheme gives null even though its path looks like a navigation
        // path.
        assertNull(service.parseAction("https://www.site-de.example/nav/Home"));
        // An empty path matches no action.
        assertNull(service.parseAction("bildkontakte:/"));
        assertNull(service.parseAction("bildkontakte:/nav/Info"));      // Info needs a sub-page
        assertNull(service.parseAction("bildkontakte:/nav/mailbox"));   // sections are case-sensitive
        // An extra segment after tip/email is not handled.
        assertNull(service.parseAction("bildkontakte:/tip/email/x"));
    }

    /** MainActivity gets the action of a link as Intent extras. */
    @Test
    public void anActionKeepsItsPathAndParametersThroughABundle() {
        Action action = service.parseAction("bildkontakte:/nav/Matching/partner?src=push");

        // Rebuilding from the bundle must give the same action type, segments and src parameter.
        Action restored = Action.fromBundle(action.toBundle());
        assertAction(NavigateAction.class, "nav/Matching/partner", restored);
        assertEquals("push", restored.getParam("src"));
    }
}
