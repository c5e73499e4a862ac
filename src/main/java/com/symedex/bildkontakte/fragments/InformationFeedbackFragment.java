/*
 * Offers four kinds of feedback (praise, found error, suggestion, criticism), each opening
 * BasePopUpActivity as a text pop-up for its kind. Every option tracks a click event and a screen
 * view, then starts the pop-up with request code 1312 and an extra_feedback code. When that pop-up
 * returns RESULT_OK, this fragment finishes its host activity, so sending feedback closes the
 * screen as well. onResume sets the action bar title and tracks the screen.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

public class InformationFeedbackFragment extends Fragment {

    RelativeLayout lobenLayout;
    RelativeLayout gefundenLayout;
    RelativeLayout vorschlagLayout;
    RelativeLayout kritikLayout;

    TextView lobenText;
    TextView gefundenText;
    TextView vorschlagText;
    TextView kritikText;

    @Override
    public void onResume() {
        super.onResume();
        // Skips the title and tracking when the fragment is not attached.
        if (getActivity() != null) {
            Utils.getSupportActionBar(this).setTitle(getResources().getString(R.string.feedback_title));
            BildkontakteApp.getApplicationInstance().trackScreenView("Informationen/Feedback");
        }
    }

    /**
     * The four sender methods differ only in tracking labels and extra_feedback: 0 praise, 1 found
     * error, 2 suggestion, 3 criticism. extra_type is 4 in all of them.
     */
    void reportError(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Informationen/Feedback/FehlerGefunden");
        BildkontakteApp.getApplicationInstance().trackScreenView("Informationen/FeedbackFehlerGefunden");
        Intent intent = new Intent(Utils.getContext(), BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        intent.putExtra("extra_type", 4);
        intent.putExtra("extra_feedback", 1);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        // Request code 1312 must match the check in onActivityResult, or a successful pop-up would
        // not close this screen.
        startActivityForResult(intent, 1312);
    }

    void sendCriticism(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Informationen/Feedback/Kritik");
        BildkontakteApp.getApplicationInstance().trackScreenView("Informationen/FeedbackKritik");
        Intent intent = new Intent(Utils.getContext(), BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        intent.putExtra("extra_type", 4);
        intent.putExtra("extra_feedback", 3);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        startActivityForResult(intent, 1312);
    }

    void sendPraise(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Informationen/Feedback/Loben");
        BildkontakteApp.getApplicationInstance().trackScreenView("Informationen/FeedbackLoben");
        Intent intent = new Intent(Utils.getContext(), BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        intent.putExtra("extra_type", 4);
        intent.putExtra("extra_feedback", 0);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        startActivityForResult(intent, 1312);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Must follow inject, because applyFonts uses the bound labels.
        applyFonts();
    }

    void sendSuggestion(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Informationen/Feedback/Verbesserung");
        BildkontakteApp.getApplicationInstance().trackScreenView("Informationen/FeedbackVerbesserung");
        Intent intent = new Intent(Utils.getContext(), BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        intent.putExtra("extra_type", 4);
        intent.putExtra("extra_feedback", 2);
        intent.putExtra("fragment_type", R.id.fragment_type_text);
        startActivityForResult(intent, 1312);
    }

    public void applyFonts(){
        FontUtils.getInst().setRobotoMedium(lobenText);
        FontUtils.getInst().setRobotoMedium(gefundenText);
        FontUtils.getInst().setRobotoMedium(vorschlagText);
        FontUtils.getInst().setRobotoMedium(kritikText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request with RESULT_OK closes the activity. A cancelled pop-up or any other
        // request code leaves it open.
        if(requestCode == 1312 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
        // Passes every result to the superclass, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_feedback, container, false);
    }
}
