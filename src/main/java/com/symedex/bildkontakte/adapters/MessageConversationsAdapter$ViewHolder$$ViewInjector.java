/*
 * Connects a conversation row's holder to its views by id: avatar, name, date-time, verified badge
 * and online-status icon are required and fail injection when absent, while age, text, counter,
 * both dividers and the message-status icon may be missing and then stay null. reset nulls all
 * eleven fields.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class MessageConversationsAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MessageConversationsAdapter.ViewHolder target, Object source) {
        target.avatar = (ImageView) finder.findRequiredView(source, R.id.msg_conv_item_image, "field 'avatar'");
        target.username = (TextView) finder.findRequiredView(source, R.id.msg_conv_item_name, "field 'username'");
        target.age = (TextView) finder.findOptionalView(source, R.id.msg_conv_item_age);
        target.datetime = (TextView) finder.findRequiredView(source, R.id.msg_conv_item_datetime, "field 'datetime'");
        target.status = (TextView) finder.findOptionalView(source, R.id.msg_conv_item_text);
        target.verified = (ImageView) finder.findRequiredView(source, R.id.msg_conv_item_image_verified, "field 'verified'");
        target.counter = (TextView) finder.findOptionalView(source, R.id.msg_conv_item_counter);
        // The dividers are stored as plain views, so no cast is applied.
        target.divider1 = finder.findOptionalView(source, R.id.msg_conv_item_div1);
        target.divider2 = finder.findOptionalView(source, R.id.msg_conv_item_div2);
        target.onlineStatus = (ImageView) finder.findRequiredView(source, R.id.msg_conv_item_status, "field 'onlineStatus'");
        target.msgStatus = (ImageView) finder.findOptionalView(source, R.id.msg_conv_msg_status);
    }

    /**
     * Clearing every field lets the holder outlive its row without keeping the row's views
     * reachable.
     */
    public static void reset(MessageConversationsAdapter.ViewHolder target) {
        target.avatar = null;
        target.username = null;
        target.age = null;
        target.datetime = null;
        target.status = null;
        target.verified = null;
        target.counter = null;
        target.divider1 = null;
        target.divider2 = null;
        target.onlineStatus = null;
        target.msgStatus = null;
    }
}
