/*
 * Lists every conversation of type "all" in the read layout. Conversations with suspended partners
 * are kept, but their last-message text is replaced by a locked notice, and a click on a
 * conversation with unread messages marks the outgoing bundle with unread_from_all.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;

import com.symedex.bildkontakte.data.models.ConversationsModel.ConversationModel;

import de.velvetia.bildkontakte.R;

public class MessagingReadFragment extends MessagingFragment {
    @Override
    protected boolean isFiltered(ConversationModel conversationsModel) {
        // Rewrites lastMessage in place and always returns false, so suspended partners still
        // appear, showing the notice.
        if (conversationsModel.partner.isSuspended()) {
            conversationsModel.lastMessage = getString(R.string.conversation_partner_locked);
        }

        return false;
    }

    @Override
    protected void addExtrasForConversation(int position, ConversationModel conversation, Bundle bundle) {
        // Sets the flag on the bundle after the base class has already posted it.
        if (conversation.unreadMessages > 0) {
            bundle.putBoolean("unread_from_all", true);
        }
    }

    @Override
    protected String getConversationType() {
        return "all";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_messaging_read;
    }
}
