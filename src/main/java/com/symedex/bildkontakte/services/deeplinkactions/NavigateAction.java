/*
 * Handles nav links of the form nav/Section/args and turns them into BaseEvent posts on the
 * default event bus; Section must be the exact name of a Section constant. canHandleData checks
 * the shape, setPathSegments stores the section and its arguments, and getPathSegments writes them
 * back in the same order, so an action built with the constructor turns back into a link. perform
 * picks the event from the section and, for Profile, Matching and Info, from the first argument.
 * The numeric codes and payloads go to BaseEvent as they stand.
 */
package com.symedex.bildkontakte.services.deeplinkactions;

import android.os.Bundle;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.services.DeepLinkingService;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NavigateAction extends DeepLinkingService.Action {

    public enum Section {
        Profile,
        Home,
        Search,
        Mailbox,
        Matching,
        ProfileVisitors,
        Favorites,
        Premium,
        Coins,
        Settings,
        Info
    };

    private Section section;
    /**
     * Extra segments after the section name; perform only ever reads the first one.
     */
    private List<String> args = new ArrayList<>();

    public static boolean canHandleData(List<String> pathSegments, Set<String> paramNames) {
        if (pathSegments.size() < 2 || !pathSegments.get(0).equals("nav")) {
            return false;
        }
        // Counts the segments after nav and the section name: nav/Info gives 0, nav/Info/about
        // gives 1.
        int numArgs = pathSegments.size() - 2;
        Section section;
        try {
            // valueOf is case-sensitive and throws for names it doesn't know, so nav/profile or
            // nav/Foo is turned away here rather than failing later in setPathSegments.
            section = Section.valueOf(pathSegments.get(1));
        } catch (IllegalArgumentException e) {
            return false;
        }
        switch (section) {
            case Profile:
               break;
            case Home:
               break;
            case Search:
               break;
            case Mailbox:
               break;
            case Matching:
               break;
            case ProfileVisitors:
               break;
            case Favorites:
               break;
            case Premium:
               break;
            case Coins:
               break;
            case Settings:
               break;
            case Info:
                // Info is the only section that needs an argument, because perform posts nothing
                // for Info without one. Every other section accepts any number of extra segments.
                if (numArgs < 1) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public NavigateAction() {}

    public NavigateAction(Section section, String... args) {
        this.section = section;
        // A null array leaves the empty list in place, so args is never null.
        if(args != null)
            this.args = Arrays.asList(args);
    }

    @Override
    public void setPathSegments(List<String> pathSegments) {
        // Expects a link that canHandleData has accepted; a list that is too short or an unknown
        // name would throw here.
        section = Section.valueOf(pathSegments.get(1));
        args = new ArrayList<>(pathSegments.subList(2, pathSegments.size()));
    }

    @Override
    public List<String> getPathSegments() {
        List<String> segments = new ArrayList<>();
        segments.add("nav");
        segments.add(section.name());
        segments.addAll(args);
        return segments;
    }

    @Override
    public void perform() {
        BaseEvent event;
        switch (section) {
            case Profile:
                // pictures and edit each post their own event, and any other first argument posts
                // nothing. With no argument, the plain profile event is posted.
                if(args.size() > 0){
                    switch (args.get(0)) {
                        case "pictures":
                            event = new BaseEvent(0, 1338);
                            EventBus.getDefault().post(event);
                            break;
                        case "edit":
                            event = new BaseEvent(1, 1382, new Bundle());
                            EventBus.getDefault().post(event);
                            break;
                    }
                } else {
                    EventBus.getDefault().post(new BaseEvent(null, 1364, null));
                }
                break;
            case Home:
                event = new BaseEvent(null, 1381, null);
                EventBus.getDefault().post(event);
                break;
            case Search:
                event = new BaseEvent(null, 1345, null);
                EventBus.getDefault().post(event);
                break;
            case Mailbox:
                event = new BaseEvent(null, 1351, null);
                EventBus.getDefault().post(event);
                break;
            case Matching:
                if(args.size() > 0) {
                    switch (args.get(0)) {
                        case "partner":
                            EventBus.getDefault().post(new BaseEvent(null, 1349, null));
                            // The plain event goes first and the sticky one after. EventBus keeps
                            // a sticky event and also hands it to subscribers that register later,
                            // so a screen opened in response to the first event can still receive
                            // it. partner and wanttoknowme differ only in the sticky event's code.
                            EventBus.getDefault().postSticky(new BaseEvent("matchpartner", 6801));
                            break;
                        case "wanttoknowme":
                            EventBus.getDefault().post(new BaseEvent(null, 1349, null));
                            EventBus.getDefault().postSticky(new BaseEvent("matchpartner", 6802));
                            break;
                        // play posts only the plain matching event, the same as giving no
                        // argument. An unknown argument posts nothing.
                        case "play":
                            EventBus.getDefault().post(new BaseEvent(null, 1349, null));
                            break;
                    }
                } else {
                    EventBus.getDefault().post(new BaseEvent(null, 1349, null));
                }
                break;
            case ProfileVisitors:
                event = new BaseEvent(null, 1379, null);
                EventBus.getDefault().post(event);
                break;
            case Favorites:
                event = new BaseEvent(null, 1380, null);
                EventBus.getDefault().post(event);
                break;
            case Premium:
                event = new BaseEvent(null, 1353, null);
                EventBus.getDefault().post(event);
                break;
            case Coins:
                event = new BaseEvent(null, 1363, null);
                EventBus.getDefault().post(event);
                break;
            case Settings:
                event = new BaseEvent(null, 1356, null);
                EventBus.getDefault().post(event);
                break;
            case Info:
                // An unknown first argument, or none at all, posts nothing.
                if(args.size() > 0) {
                    switch (args.get(0)) {
                        case "about":
                            event = new BaseEvent(null, 1358, null);
                            EventBus.getDefault().post(event);
                            break;
                        case "tou":
                            // the web page screen needs its title and URL, as InformationFragment.showTerms gives them
                            Bundle terms = new Bundle();
                            terms.putString("title_info", BildkontakteApp.getContext().getString(R.string.information_agb));
                            terms.putString("web_info", BildkontakteApp.getContext().getString(R.string.agb_url));
                            event = new BaseEvent(null, 1361, terms);
                            EventBus.getDefault().post(event);
                            break;
                        case "imprint":
                            event = new BaseEvent(null, 1360, null);
                            EventBus.getDefault().post(event);
                            break;
                        case "feedback":
                            event = new BaseEvent(null, 1359, null);
                            EventBus.getDefault().post(event);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }


}
