/*
 * Binds the conversation screen's views to fields of a ConversationFragment and connects their
 * listeners to its handler methods. inject looks up each view id under source through the Finder,
 * casts it to the field's type and stores it. reset sets the same fields back to null.
 * findRequiredView fails with the given description when a view is absent, so every id here must
 * exist in the inflated layout. The fragment calls inject from onViewCreated and ButterKnife.reset
 * from onDestroyView, which is why its later callbacks check these fields for null.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class ConversationFragment$$ViewInjector {
    /**
     * target is the fragment whose package-private fields are filled, and source is the root the
     * Finder searches; ConversationFragment passes its inflated view. Each cast fails if a layout
     * id is bound to a view of a different type.
     */
    public static void inject(ButterKnife.Finder finder, final ConversationFragment target, Object source) {
        target.mProgress = (RelativeLayout) finder.findRequiredView(source, R.id.first_progress, "field 'mProgress'");
        View view;
        // The local variable view is reused for every view that needs both a field and a listener;
        // the close icon at the end gets only a listener.
        view = finder.findRequiredView(source, R.id.conversation_load_more, "field 'loadMoreButton' and method 'loadMore'");
        target.loadMoreButton = (Button) view;
        // Rapid repeated taps are debounced by the listener before they reach loadMoreMessages.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.loadMoreMessages();
            }
        });
        target.loadMoreDivider = finder.findRequiredView(source, R.id.conversation_load_more_divider, "field 'loadMoreDivider'");
        target.stickyDaysSectionLayout = finder.findRequiredView(source, R.id.conversation_sticky_days_section, "field 'stickyDaysSectionLayout'");
        target.stickyDaysSectionTextView = (TextView) finder.findRequiredView(source, R.id.item_conversation_sticky_days_section_text, "field 'stickyDaysSectionTextView'");
        target.messagesListView = (ListView) finder.findRequiredView(source, R.id.conversation_messsages_list, "field 'messagesListView'");
        // The message input carries three hooks: a click listener for the write-restriction check,
        // an editor-action listener for the keyboard's send action, and a text watcher that
        // toggles the send button.
        view = finder.findRequiredView(source, R.id.conversation_message_input, "field 'messageInput', method 'inputClick', method 'submit', and method 'messageWatcher'");
        target.messageInput = (EditText) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMessageInputClicked();
            }
        });
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                return target.handleEditorAction(actionId);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                target.onMessageTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        view = finder.findRequiredView(source, R.id.conversation_message_send, "field 'sendButton' and method 'sendMessage'");
        target.sendButton = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.sendMessage();
            }
        });
        target.parentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.conversation_messages_list_parent, "field 'parentLayout'");
        target.startNewConversation = (TextView) finder.findRequiredView(source, R.id.conversation_messages_start_new_conversation, "field 'startNewConversation'");
        target.conversationStatusLayout = (RelativeLayout) finder.findRequiredView(source, R.id.conversation_read_status_layout, "field 'conversationStatusLayout'");
        view = finder.findRequiredView(source, R.id.conversation_read_status_text, "field 'conversationStatusTextView' and method 'goToNpLayer'");
        target.conversationStatusTextView = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onReadStatusClicked();
            }
        });
        target.inputLinearLayout = (LinearLayout) finder.findRequiredView(source, R.id.conversation_message_input_layout, "field 'inputLinearLayout'");
        target.inputDividerView = finder.findRequiredView(source, R.id.conversation_message_input_layout_divider, "field 'inputDividerView'");
        target.noConnectionBar = (TextView) finder.findRequiredView(source, R.id.conversation_no_connection, "field 'noConnectionBar'");
        // The close icon is bound only for its click and is never stored, so reset has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.conversation_read_status_close_icon, "method 'closeStatusLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.closeReadStatus();
            }
        });
    }

    /**
     * Nulls every field that inject stores, 15 in all. The listeners stay on the views; only the
     * fragment's references are dropped.
     */
    public static void reset(ConversationFragment target) {
        target.mProgress = null;
        target.loadMoreButton = null;
        target.loadMoreDivider = null;
        target.stickyDaysSectionLayout = null;
        target.stickyDaysSectionTextView = null;
        target.messagesListView = null;
        target.messageInput = null;
        target.sendButton = null;
        target.parentLayout = null;
        target.startNewConversation = null;
        target.conversationStatusLayout = null;
        target.conversationStatusTextView = null;
        target.inputLinearLayout = null;
        target.inputDividerView = null;
        target.noConnectionBar = null;
    }
}
