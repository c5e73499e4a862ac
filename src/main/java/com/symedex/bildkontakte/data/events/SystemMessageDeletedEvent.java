/*
 * Carries the id of one message in a final field set at construction.
 */
package com.symedex.bildkontakte.data.events;

public class SystemMessageDeletedEvent {

    public final String messageId;

    public SystemMessageDeletedEvent(String messageId) {
        this.messageId = messageId;
    }

}
