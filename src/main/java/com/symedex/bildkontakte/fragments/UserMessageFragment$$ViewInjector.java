/*
 * Binds the views of the user message layout onto a UserMessageFragment's fields and wires their
 * click, editor-action and text-change events to its methods, and reset clears those fields again.
 * inject needs the fragment's view to exist, since every lookup is required and fails on a missing
 * id. reset must follow when that view goes away.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.bildkontakte.utils.NokeyboardEditText;

import de.velvetia.bildkontakte.R;

public class UserMessageFragment$$ViewInjector {
  /**
   * Each findRequiredView call takes an id and a description that the finder puts into its error
   * when the view is absent. The shared view local holds the views that get both a field and
   * listeners.
   */
  public static void inject(ButterKnife.Finder finder, final UserMessageFragment target, Object source) {
    View view;
    target.messageLayout = (ViewGroup) finder.findRequiredView(source, R.id.user_message_message_layout, "field 'messageLayout'");
    target.messageLoading = (ProgressBar) finder.findRequiredView(source, R.id.user_message_loading, "field 'messageLoading'");
    view = (View) finder.findRequiredView(source, R.id.user_message_message_text, "field 'messageText' and method 'conversation'");
    target.messageText = (TextView) view;
    // The debouncing listener drops a rapid repeat click, so a fast double tap calls
    // openConversation once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.openConversation();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.user_message_message_input, "field 'messageInput', method 'editTextClicked', method 'submit', and method 'messageWatcher'");
    target.messageInput = (NokeyboardEditText) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMessageInputClicked();
        }
      });
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          return target.handleEditorAction(p1);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.updateSendButtonState();
        }
        @Override
        public void afterTextChanged(Editable p0) {
        }
      });
    target.triangleImage = (ImageView) finder.findRequiredView(source, R.id.user_message_triangle, "field 'triangleImage'");
    view = (View) finder.findRequiredView(source, R.id.user_message_send, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.sendMessage();
        }
      });
    target.sendProgress = (ProgressBar) finder.findRequiredView(source, R.id.user_message_send_progress, "field 'sendProgress'");
  }

  /**
   * The fragment's methods check these fields for null to skip work once the view is gone.
   */
  public static void reset(UserMessageFragment target) {
    target.messageLayout = null;
    target.messageLoading = null;
    target.messageText = null;
    target.messageInput = null;
    target.triangleImage = null;
    target.sendButton = null;
    target.sendProgress = null;
  }
}
