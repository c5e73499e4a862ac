/*
 * Shows an about screen with a rate button and a feedback button, sets custom fonts, and reports
 * screen views and button clicks to the app's tracking. On phones it takes over the action bar.
 * The bar's background starts fully transparent and grows more opaque as the scroll view moves
 * past the header image, reaching full opacity at the image's height. Rating opens the store
 * listing, falls back to a web address, and finally shows a toast. Feedback shows a registration
 * dialog in free mode, a no-connection message when offline, and otherwise navigates to the
 * feedback section.
 */
package com.symedex.bildkontakte.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.ui.ObservableScrollView;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class InformationAboutFragment extends Fragment {

    Button fiveStarsButton;
    Button feedbackButton;

    TextView aboutDesc;
    TextView feedback;
    TextView belowFeedback;
    TextView gefallt;
    TextView title;
    TextView belowGefallt;

    ObservableScrollView scrollView;
    ImageView image;

    /**
     * The mutable copy whose alpha the scroll listener changes, then sets on the action bar again.
     */
    private Drawable actionBarBackground;

    @Override
    public void onResume() {
        super.onResume();
        // Skips tracking when the fragment is not attached to an activity.
        if (getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackScreenView("Informationen/UeberBildkontakte");
        }
    }

    void sendFeedback(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Informationen/UeberBildkontakte/Feedback");
        // Free-mode sessions never reach the network check; they get the registration dialog
        // instead.
        if (SessionHandler.getInstance().isFreeMode()){
            DialogHandler.showFreeRegisterDialog(getActivity());
        } else {
            if (Utils.isNetworkAvailable()){
                new NavigateAction(NavigateAction.Section.Info, "feedback").perform();
            }else {
                Crouton.showText(getActivity(), R.string.dialog_text_no_connection, Style.ALERT);
            }
        }
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
       // Adding custom fonts
        applyFonts();

        // Phones only. On tablets the action bar keeps its default look and no scroll listener is
        // set.
        if (!Utils.isTablet()) {
            final ActionBar actionBar = Utils.getSupportActionBar(this);
            actionBar.setTitle(R.string.information_uber);
            actionBar.setDisplayShowHomeEnabled(true);

            // mutate gives this drawable its own state, so changing its alpha does not alter other
            // drawables loaded from the same resource.
            actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg).mutate();
            actionBarBackground.setAlpha(0);
            actionBar.setBackgroundDrawable(actionBarBackground);
            scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
                @Override
                public void onScrolled(int horizontalOrigin, int verticalOrigin, int oldX, int oldY) {
                    // Alpha follows scroll progress over the header. For example, with a 400 px
                    // image, a 100 px scroll gives 255 * 0.25 = 63.75, which casts to 63. At 400
                    // px or more the alpha is 255, and at 0 or less it is 0.
                    int scrollY = verticalOrigin;
                    int headerHeight = image.getHeight();
                    if (scrollY <= 0) {
                        actionBarBackground.setAlpha(0);
                    } else if (scrollY < headerHeight) {
                        actionBarBackground.setAlpha((int) (255 * (scrollY * 1f / headerHeight)));
                    } else {
                        actionBarBackground.setAlpha(255);
                    }
                    // Sets the background again after each alpha change.
                    actionBar.setBackgroundDrawable(actionBarBackground);
                }
            });
        }

    }

    /**
     * Tries the store app's market URI first, then the web listing. The toast appears only when no
     * activity can handle either intent.
     */
    void rateApp(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Informationen/UeberBildkontakte/BildkontakteBewerten");
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=de.velvetia.bildkontakte"));
        if (!tryStartActivity(rateIntent)) {
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.velvetia.bildkontakte"));
            if (!tryStartActivity(rateIntent)) {
                Toast.makeText(Utils.getContext(), R.string.error_no_play_store, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void applyFonts(){
        FontUtils.getInst().setRobotoLight(aboutDesc);
        FontUtils.getInst().setRobotoMedium(feedback);
        FontUtils.getInst().setRobotoLight(belowFeedback);
        FontUtils.getInst().setRobotoMedium(feedbackButton);
        FontUtils.getInst().setRobotoMedium(gefallt);
        FontUtils.getInst().setRobotoLight(belowGefallt);
        FontUtils.getInst().setRobotoMedium(fiveStarsButton);
        // title is found only optionally and may be null on phone layouts, so it is styled only on
        // tablets.
        if (Utils.isTablet()) {
            FontUtils.getInst().setRobotoLight(title);
        }

    }

    /**
     * Turns ActivityNotFoundException into false so that rateApp can try the next address; any
     * other exception still propagates.
     */
    private boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_about, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
