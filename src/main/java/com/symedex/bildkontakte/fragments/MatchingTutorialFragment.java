/*
 * Shows one page of the matching tutorial: onViewCreated reads the page type from the fragment
 * arguments, and bindTutorial fills title, text and image for it, choosing the image by the user's
 * search gender. A tap on the top message area reaches postTutorialEvent, which posts on the
 * default EventBus; for the first two pages the container dialog answers by moving to the next
 * page.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UserUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class MatchingTutorialFragment extends Fragment {

    TextView tutorialTitle;

    ImageView tutorialImage;

    TextView tutorialText;

    private MatchingTutorialType tutorialType;

    /**
     * Type 1 posts 9001 and type 2 posts 9002, which the container maps to pager index 1 and 2;
     * type 3 posts 1349 labelled "Matching" instead.
     */
    public void postTutorialEvent(MatchingTutorialType tutorialType) {
        switch(tutorialType) {
            case MATCHING_TUTORIAL_1:
                EventBus.getDefault().post(new BaseEvent("Tutorial", 9001));
                break;
            case MATCHING_TUTORIAL_2:
                EventBus.getDefault().post(new BaseEvent("Tutorial", 9002));
                break;
            case MATCHING_TUTORIAL_3:
                EventBus.getDefault().post(new BaseEvent("Matching", 1349));
                break;
        }
    }

    /**
     * Needs the injected views. Only the exact search gender "m" selects the male variant; any
     * other value gets the female one. Pages 2 and 3 use the same text for both genders, so only
     * their image differs.
     */
    public void bindTutorial(MatchingTutorialType tutorialType) {
        switch (tutorialType) {
            case MATCHING_TUTORIAL_1:
                tutorialTitle.setText(getResources().getString(R.string.matching_tutorial_1_title));
                if(UserUtils.getUserSearchGender().equals("m")) {
                    tutorialText.setText(getResources().getString(R.string.matching_tutorial_1_text_m));
                    tutorialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_man1));
                }
                else {
                    tutorialText.setText(getResources().getString(R.string.matching_tutorial_1_text_f));
                    tutorialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_woman1));
                }
                break;
            case MATCHING_TUTORIAL_2:
                tutorialTitle.setText(getResources().getString(R.string.matching_tutorial_2_title));
                if (UserUtils.getUserSearchGender().equals("m")) {
                    tutorialText.setText(getResources().getString(R.string.matching_tutorial_2_text));
                    tutorialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_man2));
                } else {
                    tutorialText.setText(getResources().getString(R.string.matching_tutorial_2_text));
                    tutorialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_woman2));
                }
                break;
            case MATCHING_TUTORIAL_3:
                tutorialTitle.setText(getResources().getString(R.string.matching_tutorial_3_title));
                if (UserUtils.getUserSearchGender().equals("m")) {
                    tutorialText.setText(getResources().getString(R.string.matching_tutorial_3_text));
                    tutorialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_man3));
                } else {
                    tutorialText.setText(getResources().getString(R.string.matching_tutorial_3_text));
                    tutorialImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_woman3));
                }
                break;
        }
    }

    /**
     * Declared in page order, the sequence in which the container adds the pages.
     */
    public enum MatchingTutorialType {
        MATCHING_TUTORIAL_1,
        MATCHING_TUTORIAL_2,
        MATCHING_TUTORIAL_3;
    }

    void onTopMessageClick() {
        postTutorialEvent(tutorialType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        FontUtils.getInst().setRobotoMedium(tutorialTitle);
        FontUtils.getInst().setRobotoLight(tutorialText);

        Bundle args = getArguments();
        // Arguments must hold "type_key", as addTutorialPage sets it; the type is kept in a field
        // so later taps post this page's event.
        tutorialType = (MatchingTutorialType) args.getSerializable("type_key");
        bindTutorial(tutorialType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matching_tutorial, container, false);
    }
}
