package com.symedex.bildkontakte.data.events;

/**
 * Signals that the conversation has been resumed.
 */
public class ConversationResumeEvent {

    /**
     * Id of the conversation that was resumed.
     */
    public final int conversationId;

    public ConversationResumeEvent(int conversationId) {
        this.conversationId = conversationId;
    }

}
