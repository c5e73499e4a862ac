/*
 * Hosts the help screen as tabbed pages. onCreateView injects the views, shows a title bar on
 * tablets, builds a FragmentPagerAdapter whose tab count and titles come from a string array, and
 * styles a tab strip bound to the pager. The tab strip's listener and onResume both send the same
 * screen-view tracking name, and onResume also sets the action bar title.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.PagerSlidingTabStrip;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

/**
 * Class for help tabs.
 */
public class HelpFragmentTabsManager extends Fragment {


    ViewPager viewPager;


    View titleConatiner;


    TextView titleText;

    /**
     * Created in onCreateView with the child fragment manager, so the pages belong to this
     * fragment.
     */
    private MyPagerAdapter pagerAdapter;

    /**
     * Tab titles; their count is also the number of pages.
     */
    private String[] tabTitles;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabbed, container, false);
        ButterKnife.inject(this, v);

        // The title container is shown only on tablets; on other devices it keeps its layout
        // default.
        if (Utils.isTablet()) {
            titleConatiner.setVisibility(View.VISIBLE);
            titleText.setText(R.string.help_page_title);
            FontUtils.getInst().setRobotoMedium(titleText);
        }

        // The tab count comes from this array, but getItem() only has cases for positions 0 to 2.
        tabTitles = getResources().getStringArray(R.array.help_page_tabs);
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The tab strip is not injected and is looked up directly in the inflated view.
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.pager_tabstrip);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.news_tab_underline));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen.tab_top_text_size));
        tabStrip.setShouldExpand(true);
        tabStrip.setTabPaddingLeftRight(24);
        tabStrip.setDividerColor(getResources().getColor(R.color.text_light_gray));
        tabStrip.setIndicatorHeight(7);
        tabStrip.setAllCaps(false);

        tabStrip.setDividerColor(getResources().getColor(R.color.text_light_gray));

        // The strip is bound to the pager before its own listener is set.
        tabStrip.setViewPager(viewPager);
        // Position 0 is tracked on selection; onResume tracks the same screen name when the
        // fragment resumes.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    BildkontakteApp.getApplicationInstance().trackScreenView("MeineBilder/Hilfe");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void onPageSelected(int position) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title and tracking repeat after returning to this screen.
        Utils.getSupportActionBar(this).setTitle(R.string.help_page_title);
        BildkontakteApp.getApplicationInstance().trackScreenView("MeineBilder/Hilfe");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * FragmentPagerAdapter keeps created pages, so getItem() runs once per position for the
     * fragment manager passed in.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Takes the title by position from the same array that sets getCount.
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    HelpImageTypesFragment helpImageTypesFragment = new HelpImageTypesFragment();
                    // Only the first page receives this fragment's arguments, which are also
                    // logged.
                    helpImageTypesFragment.setArguments(HelpFragmentTabsManager.this.getArguments());
                    BildkontakteApp.logParcelable(HelpFragmentTabsManager.this.getArguments());
                    helpImageTypesFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        }
                    });
                    return helpImageTypesFragment;

                case 1:
                    return new HelpProfileImageFragment();

                case 2:
                    return new HelpImageTipsFragment();
            }
            // Positions without a case get a plain image-types page with no arguments.
            return new HelpImageTypesFragment();
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
