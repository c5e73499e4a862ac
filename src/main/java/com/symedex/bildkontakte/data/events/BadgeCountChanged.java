/*
 * Immutable carrier of four badge counts, set once in the constructor and read through its public
 * final fields.
 */
package com.symedex.bildkontakte.data.events;

/**
 * Posted when the stored badge counts change; carries the new counts.
 */
public class BadgeCountChanged {

    public final int matches;
    public final int openMatches;
    public final int profileVisitors;
    public final int unreadMessages;

    /**
     * The argument order matches the field order: matches, open matches, profile visitors, unread
     * messages.
     */
    public BadgeCountChanged(int matches, int openMatches, int profileVisitors, int unreadMessages) {
        this.matches = matches;
        this.openMatches = openMatches;
        this.profileVisitors = profileVisitors;
        this.unreadMessages = unreadMessages;
    }

}
