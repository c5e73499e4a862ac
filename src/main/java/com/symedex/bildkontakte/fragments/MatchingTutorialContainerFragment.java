/*
 * Shows the matching tutorial as a title-less dialog whose view pager holds three tutorial pages,
 * with a row of dots marking the current page. After ButterKnife injects the views, initPager
 * builds the page fragments and an adapter whose constructor inflates one dot per page. While
 * resumed the dialog listens on the default EventBus, where tutorial pages advance it by posting
 * types 9001 and 9002. Destroying its view records through UserUtils that matching has been
 * performed.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.UserUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * This Fragment will show the tutorial for the matching feature.
 */
public class MatchingTutorialContainerFragment extends DialogFragment {

    ViewPager viewPager;

    LinearLayout indicatorContainer;

    private ScreenSlidePagerAdapter pagerAdapter;

    private ArrayList<MatchingTutorialFragment> tutorials;

    /**
     * Each page learns which tutorial to show from the type stored under "type_key", which
     * MatchingTutorialFragment reads back in onViewCreated.
     */
    private void addTutorialPage(MatchingTutorialFragment.MatchingTutorialType type) {
        MatchingTutorialFragment tutorialFragment = new MatchingTutorialFragment();
        Bundle args = new Bundle();
        args.putSerializable("type_key", type);
        tutorialFragment.setArguments(args);
        BildkontakteApp.logParcelable(args);
        tutorials.add(tutorialFragment);
    }

    /**
     * Must run after injection because the adapter constructor inflates dots into
     * indicatorContainer; the add order fixes page order, so MATCHING_TUTORIAL_1 is page 0.
     */
    private void initPager() {
        tutorials = new ArrayList<>();
        addTutorialPage(MatchingTutorialFragment.MatchingTutorialType.MATCHING_TUTORIAL_1);
        addTutorialPage(MatchingTutorialFragment.MatchingTutorialType.MATCHING_TUTORIAL_2);
        addTutorialPage(MatchingTutorialFragment.MatchingTutorialType.MATCHING_TUTORIAL_3);
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), tutorials);
        viewPager.setAdapter(pagerAdapter);
    }

    private View[] indicatorViews;

    /**
     * Disables every dot, then enables only the one at index, so exactly one stays highlighted;
     * index also goes to analytics, e.g. the third page tracks Matching/InfoPage/Page/2.
     */
    void selectIndicator(int index) {
        for(View v : indicatorViews) {
            v.setEnabled(false);
        }

        BildkontakteApp.getApplicationInstance().trackScreenView("Matching/InfoPage/Page/"+index);
        indicatorViews[index].setEnabled(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pager items ignore their 9000 to 9002 events while this flag reads false, so setting it
        // here lets them react afterwards.
        UserUtils.setHasPerformedMatching(true);
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is tied to onResume and onPause, so tutorial events move the pager only
        // while the dialog is resumed.
        EventBus.getDefault().unregister(this);
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "Matching/InfoPage/Schließen");
    }

    @Override
    public void onResume() {
        super.onResume();
        BildkontakteApp.getApplicationInstance().trackScreenView("Matching/InfoPage/Page/0");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        initPager();
    }

    /**
     * Handles an event thrown via the EventBus
     *
     * @param event the event
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(BaseEvent event) {
        // Page 1 posts 9001 and page 2 posts 9002 when their top message is tapped, so these move
        // the pager forward to index 1 and 2.
        switch (event.getType()) {
            case 9002:
                viewPager.setCurrentItem(2);
                break;
            case 9001:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which the
        // fragment does as soon as this view exists, so not later than here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_matching_tutorial_container, container, false);
    }

    static MatchingTutorialContainerFragment newInstance() {
        return new MatchingTutorialContainerFragment();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private int pageCount = 0;

        private ArrayList<MatchingTutorialFragment> fragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<MatchingTutorialFragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.pageCount = fragments.size();

            indicatorViews = new View[pageCount];

            // inflate the lead dots
            LayoutInflater inflater = LayoutInflater.from(MatchingTutorialContainerFragment.this.getActivity());
            // Inflating with indicatorContainer as root attaches each dot to it; getChildAt(i)
            // finds the i-th dot only if the container started with no children.
            for (int i = 0; i < pageCount; i++) {
                inflater.inflate(R.layout.ui_tutorial_swipe, indicatorContainer);
                indicatorViews[i] = indicatorContainer.getChildAt(i);
                indicatorViews[i].setEnabled(false);
            }
            // Page 0 is shown first, so its dot starts enabled; this needs at least one page.
            indicatorViews[0].setEnabled(true);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Return the Fragment associated with a specified position.
         */
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

}
