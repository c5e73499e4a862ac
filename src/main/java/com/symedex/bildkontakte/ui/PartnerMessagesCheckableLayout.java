/*
 * Conversation row that implements Checkable by swapping the chat bubble background of its message
 * text child between a selected and a normal partner drawable. The row's own background is not
 * changed. The child with the message text id must exist whenever setChecked runs, since it is
 * looked up on every call.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import de.velvetia.bildkontakte.R;

/**
 * Will use background to indicate if checked or not
 */
public class PartnerMessagesCheckableLayout extends RelativeLayout implements Checkable {
    /**
     * Only this field backs isChecked; the bubble drawable changes only through setChecked.
     */
    protected boolean checked;

    public PartnerMessagesCheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            findViewById(R.id.item_conversation_message_text).setBackground(getResources().getDrawable(R.drawable.chatcloud_chatpartner_selected));
        } else {
            findViewById(R.id.item_conversation_message_text).setBackground(getResources().getDrawable(R.drawable.chatcloud_chatpartner));
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
