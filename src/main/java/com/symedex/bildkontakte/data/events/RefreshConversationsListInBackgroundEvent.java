package com.symedex.bildkontakte.data.events;

/**
 * No fields; posting it is the whole signal to refresh.
 */
public class RefreshConversationsListInBackgroundEvent {
    /**
     * Will cause a background update of the conversations list.
     */
}
