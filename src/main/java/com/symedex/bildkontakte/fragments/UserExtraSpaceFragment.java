/*
 * Shows the title and description of one profile category, taken from the hosting activity's
 * intent extras, and tracks when this layer opens and closes. onCreateView inflates the layout and
 * binds the text views. onViewCreated fills them and sets the action bar, onResume sends the open
 * tracking, and onDestroyView unbinds the views and sends the close tracking. categoryName, read
 * in onViewCreated, feeds both tracking paths.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

public class UserExtraSpaceFragment extends Fragment {

    /**
     * Keys of the activity intent extras that onViewCreated reads.
     */
    public static String extraTitleKey = "extra title";
    public static String extraDescriptionKey = "extra description";

    /**
     * Stays null when the intent has no extras; the tracking paths then end in the text null.
     */
    private String categoryName;

    /**
     * Package-visible so the view injector can assign it.
     */
    TextView categoryTitle;

    TextView categoryDescription;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_extra_space, container, false);

        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinds before tracking; the tracking calls use only categoryName and not the views.
        ButterKnife.reset(this);

        if (this.getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackPageView("Profil/Profilangaben/Close/" + categoryName);

            BildkontakteApp.getApplicationInstance().trackEvent("Layer",
                    "Close",
                    "Profil/Profilangaben/" + categoryName
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.getActivity() != null) {
            BildkontakteApp.getApplicationInstance().trackPageView("Profil/Profilangaben/Open/" + categoryName);

            BildkontakteApp.getApplicationInstance().trackEvent("Layer",
                    "Open",
                    "Profil/Profilangaben/" + categoryName
            );
        }
    }

    @Override
    public void onViewCreated(View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Everything below, including the action bar title, is skipped when the intent carries no
        // extras.
        if (getActivity().getIntent().getExtras() != null && !getActivity().getIntent().getExtras().isEmpty()) {
            Bundle getIntent = getActivity().getIntent().getExtras();
            categoryName = getIntent.getString(extraTitleKey);
            String categoryExtraDescription = getIntent.getString(extraDescriptionKey);

            // A category name Hobbies is shown as Hobbies:.
            categoryTitle.setText(categoryName + ":");
            categoryDescription.setText(categoryExtraDescription);

            FontUtils.getInst().setRobotoMedium(categoryTitle);
            FontUtils.getInst().setRobotoLight(categoryDescription);

            ActionBar actionBar = Utils.getSupportActionBar(this);
            actionBar.setIcon(R.color.actionbar_background);
            actionBar.setTitle(R.string.user_main_info);
        }
    }
}
