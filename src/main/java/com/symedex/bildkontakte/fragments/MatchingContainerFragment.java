/*
 * Configures the tab container for the matching section and handles two kinds of events: sticky
 * BaseEvents that pick a tab, and list counts that change the title of the want-to-meet-me tab.
 * The tab constants index both the pager and R.array.matching_page_tabs, so they must follow that
 * array's order.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;

import com.symedex.bildkontakte.data.events.UpdateMatchingTabTitleEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

/**
 * The matching section: the game and its lists as tabs of the tab container (type 5), in the order
 * of R.array.matching_page_tabs: 0 the game ({@link MatchingFragment}), then the lists of
 * {@link MatchingMatchPartnerFragment}: 1 the match partners, 2 who wants to meet the user, 3 whom
 * the user wants to meet.<br/>
 * <br/>
 * Pushes and deep links post the sticky event 6801 (a new match partner) or 6802 (someone wants to
 * meet the user) before or after they open the section, so it picks the tab once the container is
 * resumed. SwitchContainerTabEvent is handled by the base class.
 */
public class MatchingContainerFragment extends BaseTabContainerFragment {

    private static final int TAB_MATCH_PARTNERS = 1;
    private static final int TAB_WANT_TO_MEET_ME = 2;

    public MatchingContainerFragment() {
        Bundle args = new Bundle();
        // Type 5 tells the base container which tabs to build.
        args.putInt("type_key", 5);
        setArguments(args);
    }

    /**
     * Selects the tab the sticky event asks for and removes the event, so it is acted on once.
     * Other event types are left to the base class.
     */
    public void onEventMainThread(BaseEvent event) {
        int tab;
        switch (event.getType()) {
            case 6801:
                tab = TAB_MATCH_PARTNERS;
                break;
            case 6802:
                tab = TAB_WANT_TO_MEET_ME;
                break;
            default:
                return;
        }
        // The event is removed before the tab switch, so a later registration does not receive the
        // same sticky event and jump back to that tab.
        EventBus.getDefault().removeStickyEvent(event);
        viewPager.setCurrentItem(tab);
    }

    /**
     * The want-to-meet-me list reports how many members want to meet the user; its tab shows the
     * number when there are any.
     */
    public void onEventMainThread(UpdateMatchingTabTitleEvent event) {
        // The title is read from the array on every event, so a count of 0 after a positive one
        // puts the plain title back.
        String title = getResources().getStringArray(R.array.matching_page_tabs)[TAB_WANT_TO_MEET_ME];
        // For example, with 3 members the array title and 3 are formatted through
        // matching_tab_title_count; 0 or less keeps the plain title.
        if (event.matchCount > 0) {
            title = getString(R.string.matching_tab_title_count, title, event.matchCount);
        }
        setTabTitle(TAB_WANT_TO_MEET_ME, title);
    }
}
