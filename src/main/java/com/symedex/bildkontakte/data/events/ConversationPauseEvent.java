package com.symedex.bildkontakte.data.events;

/**
 * Signals that the conversation has been paused.
 */
public class ConversationPauseEvent {

    /**
     * Id of the conversation that was paused.
     */
    public final int conversationId;

    public ConversationPauseEvent(int conversationId) {
        this.conversationId = conversationId;
    }

}
