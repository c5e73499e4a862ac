/*
 * Opens the information section from the drawer and taps each of its rows, checking for every
 * detail screen the fragment type and action bar title. For web pages, webPage also checks that
 * the WebView is visible and returns the URL it was asked to load, taken from Robolectric's
 * WebView shadow, which the test compares with the page's string resource. The licence page loads
 * a bundled asset, whose file is also read directly. A second test reaches the terms page through
 * a deep link instead of the row.
 */
package com.symedex.bildkontakte.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.fragments.InformationAboutFragment;
import com.symedex.bildkontakte.fragments.InformationFragment;
import com.symedex.bildkontakte.fragments.InformationImpressumFragment;
import com.symedex.bildkontakte.fragments.InformationWebViewFragment;
import com.symedex.bildkontakte.services.DeepLinkingService;

import de.velvetia.bildkontakte.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Job 30: the information section (drawer section 13) opens each of its pages. The web pages load the URL of their
 * string; the tests have no network and Robolectric's WebView draws nothing, so a page shows only its title here
 * (on a device without network the WebView reports the failed lookup and the page shows the no-connection text).
 */
public class InformationPagesTest extends MemberTestBase {

    /**
     * Row 12 opens drawer section 13, the information section.
     */
    private static final int INFORMATION_ROW = 12;

    /**
     * The information list stays the fragment shown in main while detail screens open on top, so
     * tap can be called again for each row without going back.
     */
    private static BaseFragmentContainerActivity tap(MainActivity main, int row) throws Exception {
        shown(main).getView().findViewById(row).performClick();
        BaseFragmentContainerActivity page = detail(main);
        idle(200);
        return page;
    }

    /**
     * All web pages share the WebView id webViewAgb; the method fails the test if the page is not
     * an InformationWebViewFragment or its title differs, and otherwise returns the last loaded
     * URL.
     */
    private static String webPage(MainActivity main, int row, int title) throws Exception {
        BaseFragmentContainerActivity page = tap(main, row);
        Fragment shown = shown(page);
        assertTrue(shown instanceof InformationWebViewFragment);
        assertEquals(main.getString(title), page.getSupportActionBar().getTitle().toString());
        WebView web = shown.getView().findViewById(R.id.webViewAgb);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The shadow records the requested URL even though nothing is fetched or drawn.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void everyInformationPageOpensWithItsTitle() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        tapDrawerRow(main, INFORMATION_ROW);
        assertTrue(shown(main) instanceof InformationFragment);

        assertTrue(shown(tap(main, R.id.information_about_layout)) instanceof InformationAboutFragment);
        assertEquals(main.getString(R.string.help_url), webPage(main, R.id.information_help_layout, R.string.information_help));
        assertEquals(main.getString(R.string.agb_url), webPage(main, R.id.information_agb_layout, R.string.information_agb));
        assertEquals(main.getString(R.string.privacy_url),
                webPage(main, R.id.information_daten_layout, R.string.information_datenschutz));
        // The licence page loads a local asset URL rather than a string resource, so the asset's
        // content is checked separately below.
        assertEquals("file:///android_asset/android_licenses.html",
                webPage(main, R.id.information_license_layout, R.string.information_license));
        // The asset is read through the app's AssetManager and decoded as UTF-8; readAllBytes
        // needs Java 9 or later.
        try (InputStream in = main.getAssets().open("android_licenses.html")) {
            String licences = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(licences.contains("Retrofit") && licences.contains("Play Billing Library"));
        }

        BaseFragmentContainerActivity imprint = tap(main, R.id.information_impressum_layout);
        assertTrue(shown(imprint) instanceof InformationImpressumFragment);
        assertEquals(main.getString(R.string.information_impressum), imprint.getSupportActionBar().getTitle().toString());
        // The imprint is a native fragment, not a WebView, so its email text is looked for among
        // the texts shown in its view.
        assertTrue(visibleTexts(shown(imprint).getView())
                .contains(main.getString(R.string.information_impressum_email_bildkontakte)));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() throws Exception {
        server.addUser("Anna", "anna@example.de", "geheim123");
        MainActivity main = logInThroughIntro("Anna", "geheim123");
        // The deep link action opens the terms page from main as the row would; the first idle
        // lets the action start the detail activity, the second lets its fragment load.
        DeepLinkingService.getInstance().parseAction("bildkontakte:/nav/Info/tou").perform();
        idle(200);
        BaseFragmentContainerActivity page = detail(main);
        idle(200);
        assertEquals(main.getString(R.string.information_agb), page.getSupportActionBar().getTitle().toString());
        assertEquals(main.getString(R.string.agb_url),
                shadowOf((WebView) shown(page).getView().findViewById(R.id.webViewAgb)).getLastLoadedUrl());
    }
}
