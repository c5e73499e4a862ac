package com.symedex.bildkontakte.data.events;

/**
 * Used to inform the engine that it can trigger an update on the matching tab title
 */
public class UpdateMatchingTabTitleEvent {

    /**
     * New match count for the tab title; public and mutable.
     */
    public int matchCount;

    public UpdateMatchingTabTitleEvent(int matchCount) {
        this.matchCount = matchCount;
    }

}
