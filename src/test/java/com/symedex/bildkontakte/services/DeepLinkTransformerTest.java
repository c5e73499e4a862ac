/*
 * Checks DeepLinkTransformer, which turns a site's login link carrying a target parameter into an
 * app link. Each transformed link is fed through DeepLinkingService and the parsed action's path
 * segments are compared. The second test lists links that must give null: unknown host, other
 * page, missing or unknown target, an ID not first or too big for an int, an app link itself, and
 * a null Uri.
 */
package com.symedex.bildkontakte.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.symedex.bildkontakte.AppTestBase;

import java.util.Arrays;

import org.junit.Test;

/**
 * The sites' login links (…/link/mLogin.php?target=…) become the app links of their target.
 */
public class DeepLinkTransformerTest extends AppTestBase {

    private final DeepLinkTransformer transformer = DeepLinkTransformer.getInstance();

    private void assertBecomes(String appPath, String link) {
        Uri appLink = transformer.transform(Uri.parse(link));
        DeepLinkingService.Action action = DeepLinkingService.getInstance().parseAction(appLink.toString());
        // The expected path is split on "/" into segments and compared as a list; the original
        // link is the failure message.
        assertEquals(link, Arrays.asList(appPath.split("/")), action.getPathSegments());
    }

    @Test
    public void loginLinksOfEverySiteBecomeAppLinksToTheirTarget() {
        assertBecomes("nav/Mailbox", "https://www.site-de.example/link/mLogin.php?target=%2Fmessage%2Finbox%2F");
        assertBecomes("nav/Matching/play", "https://www.site-at.example/link/mLogin.php?target=%2Fmatching%2FmatchingEntrance%2Fx");
        // Other parameters may come before target, and a decoded target may be a key=value form
        // rather than a path.
        assertBecomes("nav/Matching/partner", "https://www.site-ch.example/link/mLogin.php?hash=ab12&target=f%3DhasAMatch");
        // The decoded target f=zs&ID=42&s=1 becomes profile/42; the parameter after the ID is
        // dropped.
        assertBecomes("profile/42", "https://www.site-pl.example/link/mLogin.php?target=f%3Dzs%26ID%3D42%26s%3D1");
        // A plain http link is accepted as well as https.
        assertBecomes("nav/Profile/pictures", "http://www.site-am.example/link/mLogin.php?target=f%3Dimages");
    }

    @Test
    public void otherLinksAreNotTransformed() {
        for (String link : new String[] {
                "https://www.example.org/link/mLogin.php?target=%2Fmessage%2Finbox%2F",       // unknown host
                "https://www.site-de.example/link/login.php?target=%2Fmessage%2Finbox%2F",     // other page
                "https://www.site-de.example/link/mLogin.php",                                 // no target
                "https://www.site-de.example/link/mLogin.php?target=%2Fsettings%2F",           // unknown target
                "https://www.site-de.example/link/mLogin.php?target=f%3Dzs%26x%3D1%26ID%3D5",  // ID not first
                "https://www.site-de.example/link/mLogin.php?target=f%3Dzs%26ID%3D99999999999", // no int id
                "bildkontakte:/nav/Mailbox"}) {
            // Each link must give null rather than throw.
            assertNull(link, transformer.transform(Uri.parse(link)));
        }
        // A null Uri also gives null.
        assertNull(transformer.transform(null));
    }
}
