/*
 * Badge-count push notification carrying four counters: unread messages, matches, open matches and
 * profile visitors. The map constructor parses them from push data. writeToBundle and
 * readFromBundle store them under matching keys on top of the base fields, so the two methods must
 * be kept in step.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.os.Bundle;

import java.util.Map;

public class BadgeCountNotification extends BildkontakteNotification {
    protected int unreadMessages;
    protected int matches;
    protected int openMatches;
    protected int profileVisitors;

    protected BadgeCountNotification() {
        super();
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        // Bundle.getInt yields 0 for an absent key.
        unreadMessages = bundle.getInt("unreadMessages");
        matches = bundle.getInt("matches");
        openMatches = bundle.getInt("openMatches");
        profileVisitors = bundle.getInt("profileVisitors");
    }

    @Override
    public Bundle writeToBundle() {
        Bundle ret = super.writeToBundle();
        ret.putInt("unreadMessages", unreadMessages);
        ret.putInt("matches", matches);
        ret.putInt("openMatches", openMatches);
        ret.putInt("profileVisitors", profileVisitors);
        return ret;
    }

    protected BadgeCountNotification(Map<String, String> data) {
        super(data);
        // parseInt goes through Integer.valueOf, so a missing or non-numeric value throws
        // NumberFormatException.
        unreadMessages = parseInt(data, "unreadMessages");
        matches = parseInt(data, "matches");
        openMatches = parseInt(data, "openMatches");
        profileVisitors = parseInt(data, "profileVisitors");
    }

    public int getMatches() {
        return matches;
    }

    public int getOpenMatches() {
        return openMatches;
    }

    public int getProfileVisitors() {
        return profileVisitors;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
