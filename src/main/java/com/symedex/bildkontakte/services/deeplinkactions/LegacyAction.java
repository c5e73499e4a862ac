/*
 * Handles links whose first segment is one of a fixed set of category tokens, and posts on the
 * event bus whatever event DeepLinkEventFactory makes for them. setPathSegments does all the work:
 * it stores the category, the target id and any further segments, turns this action back into a
 * URI through DeepLinkingService, gathers the action's parameters and asks the factory for an
 * event. canHandleData runs that same sequence on a throwaway instance, so a link counts as
 * handled only when the factory gives an event for it.
 */
package com.symedex.bildkontakte.services.deeplinkactions;

import android.net.Uri;

import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkEvent;
import com.symedex.bildkontakte.data.events.deeplinks.DeepLinkEventFactory;
import com.symedex.bildkontakte.services.DeepLinkingService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LegacyAction extends DeepLinkingService.Action {

    private Category category;
    private String targetId;
    /**
     * Segments after the first two, kept in order so getPathSegments can append them again.
     */
    private List<String> params2 = new ArrayList<>();
    /**
     * Stays null until setPathSegments gets an event; both perform and canHandleData test it.
     */
    DeepLinkEvent event = null;

    private static enum Category {

        Help("help"),
        Profile("profile"),
        Coins("coins"),
        Premium("premium"),
        Matching("matching"),
        Settings("settings"),
        FirstRow("firstRow"),
        Control("control");

        /**
         * Keyed by each token's text rather than the constant name, so lookup is case-sensitive:
         * firstRow matches, FirstRow does not.
         */
        private static final Map<String,Category> lookup;

        static {
            lookup = new HashMap<>();
            lookup.put(Help.toString(), Help);
            lookup.put(Profile.toString(), Profile);
            lookup.put(Coins.toString(), Coins);
            lookup.put(Premium.toString(), Premium);
            lookup.put(Matching.toString(), Matching);
            lookup.put(Settings.toString(), Settings);
            lookup.put(FirstRow.toString(), FirstRow);
            lookup.put(Control.toString(), Control);
        }

        private final String value;

        private Category(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Gives null for an unknown token instead of throwing the way valueOf would.
         */
        static Category fromToken(String token) {
            if (lookup.containsKey(token)) {
                return lookup.get(token);
            }
            return null;
        }

    };

    public static boolean canHandleData(List<String> pathSegments, Set<String> paramNames) {
        // A category and a target id are both needed, since setPathSegments reads both without
        // checking. For example, profile/42/x gives Profile, target 42 and extra segment x.
        if (pathSegments.size() >= 2) {
            Category category = Category.fromToken(pathSegments.get(0));
            if (category != null) {
                LegacyAction action = new LegacyAction();
                action.setPathSegments(pathSegments);
                return action.event != null;
            }
        }
        return false;
    }

    @Override
    public void setPathSegments(List<String> pathSegments) {
        // An unknown token leaves category null; canHandleData checks the token before it calls
        // this.
        category = Category.fromToken(pathSegments.get(0));
        targetId = pathSegments.get(1);
        if (pathSegments.size() > 2) {
            params2 = new ArrayList<>(pathSegments.subList(2, pathSegments.size()));
        }
        DeepLinkingService service = DeepLinkingService.getInstance();
        // The fields are filled in before this action goes to buildUri, so the URI is made from
        // the link just read.
        Uri uri = Uri.parse(service.buildUri(this));
        Map<String, String> params = new HashMap<>();
        // Every parameter the action holds is copied into a plain map and passed to the factory
        // along with the URI.
        for (String key : getParamNames()){
            params.put(key, getParam(key));
        }
        event = DeepLinkEventFactory.getInstance().createEvent(uri, params);
    }

    @Override
    public List<String> getPathSegments() {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(category.toString());
        pathSegments.add(targetId);
        pathSegments.addAll(params2);
        return pathSegments;
    }

    @Override
    public void perform() {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }


}
