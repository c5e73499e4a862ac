/*
 * Lists unread conversations in the unread layout and drops those whose partner is suspended.
 * After each conversation click it reloads the list from the start and posts an "unread" event
 * with code 7100. A click on what appears to be the last remaining row shows the empty state
 * straight away, before the reload returns.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;

import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.ConversationsModel.ConversationModel;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class MessagingUnreadFragment extends MessagingFragment {
    @Override
    protected void addExtrasForConversation(int position, ConversationModel conversation, Bundle bundle) {
        // A count of one or less means the clicked conversation was the only one shown, so the
        // empty state appears before the reload completes.
        if (adapter.getCount() <= 1) {
            showNoData();
        }

        // The clicked conversation is expected to drop out of the unread list, so paging is
        // rewound and the first page is requested again.
        resetConversations();
        loadConversations(pageSize, currentPage);
        EventBus.getDefault().post(new BaseEvent("unread", 7100));
    }

    @Override
    protected boolean isFiltered(ConversationModel conversationsModel) {
        // Suspended partners' conversations are removed from each loaded page.
        return conversationsModel.partner.isSuspended();
    }

    @Override
    protected String getConversationType() {
        return "unread";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_messaging_unread;
    }
}
