/*
 * Shows a swipeable row of hint cards chosen from the user's data, with indicator dots and a
 * no-network label. While resumed it listens on the default EventBus. Each UserDataModel it
 * receives is stored and starts refreshMessages, which builds new TopMessageFragment pages in a
 * fixed order and logs tracking events. When there is at least one page it installs a new pager
 * adapter, and it then posts whether hints are shown. The adapter rebuilds the dots, and
 * onPageChanged keeps one dot enabled. Registration happens in onResume, after onViewCreated has
 * bound the views.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TopMessagesContainerFragment extends Fragment {

    ViewPager viewPager;
    LinearLayout indicatorContainer;
    TextView noNet;

    /**
     * The pages given to the current adapter, indexed by pager position; null until the first
     * refresh.
     */
    private ArrayList<TopMessageFragment> messageFragments;
    /**
     * Latest model received from the bus; a null value makes refreshMessages build nothing.
     */
    private UserDataModel userData;
    private boolean needsRefresh;
    /**
     * Set from the "from_news" argument; it picks which tracking path prefix is used.
     */
    private boolean fromNews = false;
    /**
     * Cleared by the first hint that gets logged. After that, only PROFILE_PHOTO still logs a
     * Start event on each refresh.
     */
    private boolean firstHintPending = true;

    private String[] pageTitles;
    /**
     * One dot view per page, in the same order as messageFragments.
     */
    private View indicatorViews[];

    /**
     * Serves the prebuilt fragments; building it also rebuilds the indicator dots as a side
     * effect.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private int pageCount = 0;
        private ArrayList<TopMessageFragment> fragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<TopMessageFragment> fragments) {
            super(fm);
            this.fragments = fragments;
            pageCount = fragments.size();
            // The old dots are removed first, so the child at index idx is always the dot just
            // inflated for page idx.
            indicatorViews = new View[pageCount];
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            indicatorContainer.removeAllViews();
            for (int idx = 0; idx < pageCount; idx++) {
                // inflate with a root attaches the dot and returns the root, so the dot is fetched
                // by child index.
                inflater.inflate(R.layout.ui_swipepoint, indicatorContainer);
                indicatorViews[idx] = indicatorContainer.getChildAt(idx);
                indicatorViews[idx].setEnabled(false);
            }
            // Needs at least one page, or index 0 throws; refreshMessages builds an adapter only
            // for a non-empty list.
            indicatorViews[0].setEnabled(true);
            // A single page gets no dots, since there is nothing to swipe to.
            if (pageCount < 2) {
                indicatorContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance, whose arguments already carry its type.
            return fragments.get(position);
        }
    }

    /**
     * Wraps the type in a new fragment's arguments under the key TopMessageFragment reads and
     * appends it. The call order in refreshMessages therefore sets the page order.
     */
    private void addMessage(TopMessageFragment.TopMessageType messageType) {
        TopMessageFragment.TopMessageType type = messageType;
        TopMessageFragment f = new TopMessageFragment();
        Bundle b = new Bundle();
        b.putSerializable("type_key", type);
        f.setArguments(b);
        BildkontakteApp.logParcelable(f.getArguments());
        messageFragments.add(f);
    }

    /**
     * Pages are added in this order: OPEN_INVOICE, PROFILE_PHOTO, EMAIL_CHECK, SEARCH_OTHERS,
     * MATCH_PLAY, PROFILE_DATA. For example, with openInvoice 1, a picture present, email not
     * validated, a search done, no matching played and profile data filled, the pages are
     * OPEN_INVOICE, EMAIL_CHECK and MATCH_PLAY. If firstHintPending was true, only OPEN_INVOICE
     * logs a Start event.
     */
    private void refreshMessages() {
        updateNoNetVisibility();
        needsRefresh = false;
        boolean continueFragments = false;
        // The previous list is kept aside so it can be put back when no new pages are built.
        ArrayList<TopMessageFragment> shownFragments = messageFragments;
        messageFragments = new ArrayList<TopMessageFragment>();
        // With no model yet, nothing is built and nothing is posted.
        if (userData != null) {

            //misspayments
            if (userData.getOpenInvoice() == 1) {
                addMessage(TopMessageFragment.TopMessageType.OPEN_INVOICE);
                if (firstHintPending && fromNews) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Startseite/Neuigkeiten/Hinweis/" + getResources().getString(R.string.alert_chargeback_title));

                } else if (firstHintPending) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Profilübersicht/Hinweis/" + getResources().getString(R.string.alert_chargeback_title));
                }
            }

            // Unlike the other hints, this one logs on every refresh whether or not a hint was
            // logged before.
            if (userData.isMissingProfilePicture()) {
                addMessage(TopMessageFragment.TopMessageType.PROFILE_PHOTO);
                firstHintPending = false;
                if (fromNews) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Startseite/Neuigkeiten/Hinweis/" + getResources().getString(R.string.hint_profile_picture_title));
                } else {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Profilübersicht/Hinweis/" + getResources().getString(R.string.hint_profile_picture_title));
                }

            }
            //email verification
            if (userData.getEmailValidated() == 0) {
                addMessage(TopMessageFragment.TopMessageType.EMAIL_CHECK);
                if (firstHintPending && fromNews) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Startseite/Neuigkeiten/Hinweis/" + getResources().getString(R.string.hint_email_title));
                } else if (firstHintPending) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Profilübersicht/Hinweis/" + getResources().getString(R.string.hint_email_title));
                }
            }
            //See how well the app works ... search for others!
            if (!UserUtils.getHasPerformedSearch()) {
                addMessage(TopMessageFragment.TopMessageType.SEARCH_OTHERS);
                if (firstHintPending && fromNews) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Startseite/Neuigkeiten/Hinweis/" + getResources().getString(R.string.hint_search_title));
                } else if (firstHintPending) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Profilübersicht/Hinweis/" + getResources().getString(R.string.hint_search_title));
                }
            }
            if (!UserUtils.getHasPerformedMatching()) {
                addMessage(TopMessageFragment.TopMessageType.MATCH_PLAY);
                if (firstHintPending && fromNews) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Startseite/Neuigkeiten/Hinweis/" + getResources().getString(R.string.hint_matching_play_title));
                } else if (firstHintPending) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Profilübersicht/Hinweis/" + getResources().getString(R.string.hint_matching_play_title));
                }
            }
            if (userData.getProfileDataFilled() == 0) {
                addMessage(TopMessageFragment.TopMessageType.PROFILE_DATA);
                if (firstHintPending && fromNews) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Startseite/Neuigkeiten/Hinweis/" + getResources().getString(R.string.hint_profile_data_title));
                } else if (firstHintPending) {
                    firstHintPending = false;
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "Start", "Profilübersicht/Hinweis/" + getResources().getString(R.string.hint_profile_data_title));
                }
            }
            // Both checks mean the same thing: at least one page was added.
            if (messageFragments.size()>0 || !(messageFragments.isEmpty())) {
                continueFragments = true;
            }

            if (continueFragments) {
                ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), messageFragments);
                // A fresh adapter replaces all pages and dots with the new list.
                viewPager.setAdapter(mPagerAdapter);
            }
            // The flag is stored and posted with code 1441 even when it is false, so listeners
            // also learn that no hints are shown.
            UserUtils.setShowTopMessages(continueFragments);
            EventBus.getDefault().post(new BaseEvent(continueFragments, 1441));
        }
        // The pager still shows the previous pages when nothing was rebuilt, so keep their list.
        if (messageFragments.isEmpty() && shownFragments != null) {
            messageFragments = shownFragments;
        }
    }

    /**
     * noNet is null before binding and after reset, so the check prevents a crash when this is
     * called without a view.
     */
    private void updateNoNetVisibility() {
        if (noNet != null) {
            if (!Utils.isNetworkAvailable()) {
                noNet.setVisibility(View.VISIBLE);
            } else {
                noNet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; binding happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_top_messages_container, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so user data updates arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ButterKnife.inject(this, v);
        needsRefresh = false;
        if (getArguments() != null) {
            // A missing "from_news" entry reads as false.
            fromNews = getArguments().getBoolean("from_news");
        }
        updateNoNetVisibility();
    }

    /**
     * Logs a manual change using the selected page's title, then moves the enabled dot to that
     * position.
     */
    void onPageChanged(int position) {
        if (fromNews) {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "ChangeManual", "Startseite/Neuigkeiten/Hinweis/" + messageFragments.get(position).getTipTitle());
        } else {
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("InfoBox", "ChangeManual", "Profilübersicht/Hinweis/" + messageFragments.get(position).getTipTitle());
        }
        // Disable all dots first so that exactly one dot, the selected one, ends up enabled.
        for (View infoView : indicatorViews) {
            infoView.setEnabled(false);
        }
        indicatorViews[position].setEnabled(true);
    }

    /**
     * The greenrobot EventBus calls methods named onEventMainThread on the main thread, so
     * refreshMessages may touch views here.
     */
    public void onEventMainThread(UserDataModel userData) {
        this.userData = userData;
        refreshMessages();
    }

}
