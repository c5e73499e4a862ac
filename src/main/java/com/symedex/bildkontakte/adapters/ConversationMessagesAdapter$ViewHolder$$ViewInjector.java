/*
 * Binds a conversation message row's views to the ViewHolder's fields through ButterKnife's
 * Finder. Only the message text is required. The send time, status text and error icon are looked
 * up as optional views, so those fields stay null when the layout lacks them, and code reading
 * them has to check for null.
 */
package com.symedex.bildkontakte.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class ConversationMessagesAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ConversationMessagesAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_conversation_message_text, "field 'messageText'");
    target.messageText = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_conversation_message_sendtime);
    target.sendTime = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_conversation_message_status);
    target.statusTextView = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_conversation_message_error);
    target.statusErrorIcon = (ImageView) view;
  }

  /**
   * Nulls all four fields so the holder no longer keeps references to the row's views.
   */
  public static void reset(ConversationMessagesAdapter.ViewHolder target) {
    target.messageText = null;
    target.sendTime = null;
    target.statusTextView = null;
    target.statusErrorIcon = null;
  }
}
