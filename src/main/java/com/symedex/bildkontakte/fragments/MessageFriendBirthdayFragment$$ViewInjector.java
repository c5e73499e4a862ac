/*
 * Binds the birthday fragment's views and click handlers from a layout source, and clears those
 * view fields again. inject looks up each view by id through the finder, casts it into the
 * matching package-visible field of the target and attaches two debounced click listeners. reset
 * nulls the six view fields but leaves the listeners set on the views.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class MessageFriendBirthdayFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MessageFriendBirthdayFragment target, Object source) {
        View view;
        // The third argument only describes the binding, for the finder's error message when a
        // required id is not found in the source.
        target.mProgress = (RelativeLayout) finder.findRequiredView(source, R.id.first_progress, "field 'mProgress'");
        target.mainTitle = (TextView) finder.findRequiredView(source, R.id.birthday_message_main_title, "field 'mainTitle'");
        view = finder.findRequiredView(source, R.id.birthday_message_friend_name, "field 'friendNameTextView' and method 'friendNameClicked'");
        target.friendNameTextView = (TextView) view;
        // DebouncingOnClickListener forwards a click to doClick while suppressing immediate
        // repeats, so a fast double tap calls openFriendProfile once.
        view.setOnClickListener(new DebouncingOnClickListener() {
    		@Override public void doClick(View clicked) {
    			target.openFriendProfile();
    		}
    	});
        
        target.userName = (TextView) finder.findRequiredView(source, R.id.birthday_message_username, "field 'userName'");
        target.lastMessagePart = (TextView) finder.findRequiredView(source, R.id.birthday_message_last, "field 'lastMessagePart'");
        target.firstMessagePart = (TextView) finder.findRequiredView(source, R.id.birthday_message_first, "field 'firstMessagePart'");
        
        // The button is bound only for its click, so no field holds it and reset has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.birthday_message_button, "method 'buttonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
    		@Override public void doClick(View clicked) {
    			target.rateApp();
    		}
    	});
        
    }

    public static void reset( MessageFriendBirthdayFragment target) {
        target.mProgress = null;
        target.mainTitle = null;
        target.friendNameTextView = null;
        target.userName = null;
        target.lastMessagePart = null;
        target.firstMessagePart = null;
    }
}
