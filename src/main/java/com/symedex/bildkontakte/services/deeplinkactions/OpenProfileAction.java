/*
 * Opens a user's profile, taken from a profile/<id> link or from an id given in code. It posts a
 * BaseEvent that carries the id in a Bundle under extra_user_id. getPathSegments writes the same
 * two segments back, so OpenProfileAction(42) becomes profile/42.
 */
package com.symedex.bildkontakte.services.deeplinkactions;

import android.os.Bundle;

import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.services.DeepLinkingService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OpenProfileAction extends DeepLinkingService.Action {

    int userId;

    public static boolean canHandleData(List<String> pathSegments, Set<String> paramNames) {
        // Needs exactly two segments: profile/42 matches, while profile/42/x and profile alone do
        // not.
        if (pathSegments.size() != 2 || ! pathSegments.get(0).equals("profile")) {
            return false;
        }
        try {
            // The id must parse as an int. +7 and -7 pass; 12a, or a number beyond the int range,
            // is turned away.
            Integer.parseInt(pathSegments.get(1));
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }

    public OpenProfileAction() {}

    public OpenProfileAction(int userId) {
        this.userId = userId;
    }

    @Override
    public void setPathSegments(List<String> pathSegments) {
        // Relies on canHandleData having checked the id, or parseInt throws here.
        userId = Integer.parseInt(pathSegments.get(1));
    }

    @Override
    public List<String> getPathSegments() {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add("profile");
        pathSegments.add(Integer.toString(userId));
        return pathSegments;
    }

    @Override
    public void perform() {
        Bundle profileArgs = new Bundle();
        profileArgs.putInt("extra_user_id", userId);
        BaseEvent event = new BaseEvent(null, 1346, profileArgs);
        EventBus.getDefault().post(event);
    }

}
