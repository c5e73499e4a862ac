/*
 * Wraps one dropped message; subscribers read it through getMessage, and it cannot be replaced
 * after construction.
 */
package com.symedex.bildkontakte.data.events;

import com.symedex.bildkontakte.data.models.ConversationMessagesModel;

/**
 * Posted when a queued outgoing message is dropped without being sent, so a visible conversation
 * can remove it.
 */
public class DroppedMessageEvent {

    private final ConversationMessagesModel.Message message;

    /**
     * Stores the reference as given, so receivers get the same object that was passed in.
     */
    public DroppedMessageEvent(ConversationMessagesModel.Message message) {
        this.message = message;
    }

    public ConversationMessagesModel.Message getMessage() {
        return message;
    }
}
