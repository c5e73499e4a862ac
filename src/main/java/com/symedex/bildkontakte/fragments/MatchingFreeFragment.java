/*
 * Inflates the free-mode matching page, sets its fonts, wires the register button and titles the
 * action bar. It keeps no state: each click records the tracking event and hands over to
 * DialogHandler.showFreeRegisterDialog with the hosting activity.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

/**
 * The matching section in free mode, for visitors without an account: it explains the game and
 * offers to register, through the same register dialog as the other sections free mode blocks
 * (it leaves free mode for the intro screen).
 */
public class MatchingFreeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matching_free, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fonts are set in code each time the view is created.
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.matching_free_title));
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.matching_free_text));
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.matching_free_hint));

        view.findViewById(R.id.matching_free_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before the dialog opens, under the label for the logged-out matching
                // register button.
                BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Ausgeloggt/Matching/Registrieren");
                DialogHandler.showFreeRegisterDialog(getActivity());
            }
        });

        // The host may have no support action bar; then the title is skipped.
        ActionBar ab = Utils.getSupportActionBar(this);
        if (ab != null) {
            ab.setTitle(R.string.matching_free_title);
        }
    }
}
