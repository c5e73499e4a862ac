package com.symedex.bildkontakte.data.events;

/**
 * This event signals that maybe / should / could refresh the unread conversations number UI...
 */
public class RefreshUnreadConversationsEvent {
    /**
     * Signal only; no unread count is carried.
     */
    public RefreshUnreadConversationsEvent() {

    }
}
