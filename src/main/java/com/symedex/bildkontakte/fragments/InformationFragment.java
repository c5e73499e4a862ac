/*
 * Shows a list of information rows whose clicks post an event on the default EventBus and mark
 * that row's indicator as selected; all but showLicenses also record a tracking event. newInstance
 * stores an optional starting page as a string argument, and onCreate turns it back into
 * initialPage. onViewCreated then injects the views, applies fonts and runs the matching show
 * method, as if that row had been tapped. Each show method first resets all six indicators to the
 * main background and then gives its own the divider color, so only the last one chosen stays
 * highlighted.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class InformationFragment extends Fragment {

    /**
     * None is the only value with no show method in onViewCreated's switch. The constant names are
     * what newInstance stores and what onCreate hands to valueOf.
     */
    public enum InitialPage {
        None,
        About,
        Help,
        Terms,
        Privacy,
        Imprint,
        Licenses
    }

    /**
     * Stays None unless onCreate finds an "initial_page" argument.
     */
    private InitialPage initialPage = InitialPage.None;

    /**
     * The null checks are needed because the indicators are optional lookups. Every show method
     * calls this before highlighting its own indicator.
     */
    private void resetSelectionBackgrounds() {
        if (aboutSelected != null) {
            aboutSelected.setBackgroundResource(R.color.main_background);
        }
        if (helpSelected != null) {
            helpSelected.setBackgroundResource(R.color.main_background);
        }
        if (agbSelected != null) {
            agbSelected.setBackgroundResource(R.color.main_background);
        }
        if (datenSelected != null) {
            datenSelected.setBackgroundResource(R.color.main_background);
        }
        if (impressumSelected != null) {
            impressumSelected.setBackgroundResource(R.color.main_background);
        }
        if (licenseSelected != null) {
            licenseSelected.setBackgroundResource(R.color.main_background);
        }
    }

    /**
     * Stores the enum name rather than the enum so the argument survives in a Bundle; onCreate
     * reads it back with valueOf. A null initialPage throws here on name().
     */
    public static InformationFragment newInstance(InitialPage initialPage) {
        InformationFragment newFragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putString("initial_page", initialPage.name());
        newFragment.setArguments(args);
        return  newFragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action bar and tracking are touched only while getActivity() returns non-null, so a
        // resume without it does nothing here.
        if (getActivity() != null) {
            BildkontakteApp.getInstance().trackScreenView("Informationen/Uebersicht");
            Utils.getSupportActionBar(this).setTitle(R.string.information);
        }
    }

    /**
     * Posts code 1358 with no bundle, then tracks, the reverse of the order in the other tracking
     * show methods. Both steps happen before the highlight.
     */
    void showAbout() {
        EventBus.getDefault().post(new BaseEvent(null, 1358, null));

        BildkontakteApp app = BildkontakteApp.getInstance();
        app.trackLegacyEvent("Button", "Click", "Informationen/Uebersicht/UeberBildkontakte");

        resetSelectionBackgrounds();
        if (aboutSelected != null) {
            aboutSelected.setBackgroundResource(R.color.main_divider);
        }
    }

    /**
     * Posts code 1361 with a bundle holding a title under title_info and a URL string under
     * web_info. getString needs the fragment attached to its host, which holds for clicks and for
     * the call from onViewCreated.
     */
    void showPrivacy() {
        BildkontakteApp app = BildkontakteApp.getInstance();
        app.trackLegacyEvent("Button", "Click", "Informationen/Uebersicht/Datenschutz");

        Bundle params = new Bundle();
        params.putString("title_info", getString(R.string.information_datenschutz));
        params.putString("web_info", getString(R.string.privacy_url));
        EventBus.getDefault().post(new BaseEvent(null, 1361, params));

        resetSelectionBackgrounds();
        if (datenSelected != null) {
            datenSelected.setBackgroundResource(R.color.main_divider);
        }
    }

    /**
     * Same bundle shape and event code as showPrivacy, with the help title and URL resources.
     */
    void showHelp() {
        BildkontakteApp app = BildkontakteApp.getInstance();
        app.trackLegacyEvent("Button", "Click", "Informationen/Uebersicht/Hilfe");

        Bundle params = new Bundle();
        params.putString("title_info", getString(R.string.information_help));
        params.putString("web_info", getString(R.string.help_url));
        EventBus.getDefault().post(new BaseEvent(null, 1361, params));

        resetSelectionBackgrounds();
        if (helpSelected != null) {
            helpSelected.setBackgroundResource(R.color.main_divider);
        }
    }

    /**
     * Like showAbout, posts a bare event with no bundle, here with code 1360.
     */
    void showImprint() {
        BildkontakteApp app = BildkontakteApp.getInstance();
        app.trackLegacyEvent("Button", "Click", "Informationen/Uebersicht/Impressum");

        EventBus.getDefault().post(new BaseEvent(null, 1360, null));

        resetSelectionBackgrounds();
        if (impressumSelected != null) {
            impressumSelected.setBackgroundResource(R.color.main_divider);
        }
    }

    /**
     * Same bundle shape and event code as showPrivacy, with the terms title and URL resources.
     */
    void showTerms() {
        BildkontakteApp app = BildkontakteApp.getInstance();
        app.trackLegacyEvent("Button", "Click", "Informationen/Uebersicht/Agb");

        Bundle params = new Bundle();
        params.putString("title_info", getString(R.string.information_agb));
        params.putString("web_info", getString(R.string.agb_url));
        EventBus.getDefault().post(new BaseEvent(null, 1361, params));

        resetSelectionBackgrounds();
        if (agbSelected != null) {
            agbSelected.setBackgroundResource(R.color.main_divider);
        }
    }

    /**
     * Unlike the other show methods it records no tracking event. Its bundle names an HTML file
     * under asset_info instead of a URL under web_info, so among the 1361 events posted here each
     * carries exactly one of those two keys.
     */
    void showLicenses() {
        Bundle params = new Bundle();
        params.putString("title_info", getString(R.string.information_license));
        params.putString("asset_info", "android_licenses.html");
        EventBus.getDefault().post(new BaseEvent(null, 1361, params));

        resetSelectionBackgrounds();
        if (licenseSelected != null) {
            licenseSelected.setBackgroundResource(R.color.main_divider);
        }
    }

    /**
     * Assigned by InformationFragment$$ViewInjector.inject and nulled by its reset. They are
     * package-private so that class can write them directly.
     */
    RelativeLayout aboutLayout;
    RelativeLayout impressumLayout;
    RelativeLayout agbLayout;

    TextView infoTitle;
    TextView infoAbout;
    TextView infoHelp;
    TextView infoAGB;
    TextView infoDaten;
    TextView infoImpressium;
    TextView infoLicense;

    /**
     * Any of these may be null, since their lookups are optional.
     */
    View aboutSelected;
    View helpSelected;
    View agbSelected;
    View datenSelected;
    View impressumSelected;
    View licenseSelected;

    /**
     * Injection must come first, because applyFonts and the show methods read the fields it fills.
     * Example: newInstance(Help) stores "Help", onCreate sets initialPage to Help, and here
     * showHelp posts code 1361 and highlights the help indicator. initialPage is never cleared, so
     * each newly created view posts its starting event again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        applyFonts();
        switch (initialPage) {
            case About:
                showAbout();
                break;
            case Help:
                showHelp();
                break;
            case Terms:
                showTerms();
                break;
            case Privacy:
                showPrivacy();
                break;
            case Imprint:
                showImprint();
                break;
            case Licenses:
                showLicenses();
                break;
        }
    }

    /**
     * Six labels get the medium face and the title the light one. This must run after injection,
     * or every field is still null.
     */
    public void applyFonts() {
        FontUtils.getInst().setRobotoMedium(infoAbout);
        FontUtils.getInst().setRobotoMedium(infoHelp);
        FontUtils.getInst().setRobotoMedium(infoAGB);
        FontUtils.getInst().setRobotoMedium(infoDaten);
        FontUtils.getInst().setRobotoMedium(infoImpressium);
        FontUtils.getInst().setRobotoMedium(infoLicense);
        FontUtils.getInst().setRobotoLight(infoTitle);
    }

    /**
     * Arguments are null when the fragment is built with its constructor instead of newInstance,
     * and initialPage then stays None. A stored string that matches no constant makes valueOf
     * throw IllegalArgumentException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("initial_page")) {
                initialPage = InitialPage.valueOf(arguments.getString("initial_page"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_information, container, false);
    }
}
