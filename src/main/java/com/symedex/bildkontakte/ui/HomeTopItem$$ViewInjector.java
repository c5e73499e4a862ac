/*
 * Connects a HomeTopItem to the views of an inflated layout, and disconnects it again. inject
 * looks up every view by id as optional, so a layout that lacks an id leaves that field null
 * instead of failing. Click listeners are attached only to views that were found. reset clears the
 * view fields but leaves the listeners on the views. HomeTopItem.bind and unbind reach these
 * methods through ButterKnife.inject and ButterKnife.reset.
 */
package com.symedex.bildkontakte.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class HomeTopItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeTopItem target, Object source) {
    View view;
    target.mailboxBadge = (TextView) finder.findOptionalView(source, R.id.home_tab_mailbox_badge);
    target.matchingBadge = (TextView) finder.findOptionalView(source, R.id.home_tab_matching_badge);
    // The user image is also a click target, and its listener runs the same greeting handler as
    // the greeting container below.
    view = (View) finder.findOptionalView(source, R.id.home_user_image);
    target.userImage = (ImageView) view;
    if (view != null) {
      // DebouncingOnClickListener ignores repeated taps in quick succession, so a fast double tap
      // runs the handler once.
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View clickedView
            ) {
              target.onGreetingClicked();
            }
          });
    }
    target.searchButtonText = (TextView) finder.findOptionalView(source, R.id.home_tab_search_title);
    target.mailboxButtonText = (TextView) finder.findOptionalView(source, R.id.home_tab_mailbox_title);
    target.matchingButtonText = (TextView) finder.findOptionalView(source, R.id.home_tab_matching_title);
    target.greetingUsername = (TextView) finder.findOptionalView(source, R.id.home_user_name);
    // The container is not stored in a field; only its click is wired, again to onGreetingClicked.
    view = (View) finder.findOptionalView(source, R.id.home_user_greeting_container);
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View clickedView
            ) {
              target.onGreetingClicked();
            }
          });
    }
    view = (View) finder.findOptionalView(source, R.id.home_button_search);
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View clickedView
            ) {
              target.onSearchClicked();
            }
          });
    }
    view = (View) finder.findOptionalView(source, R.id.home_button_mailbox);
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View clickedView
            ) {
              target.onMailboxClicked();
            }
          });
    }
    view = (View) finder.findOptionalView(source, R.id.home_button_matching);
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View clickedView
            ) {
              target.onMatchingClicked();
            }
          });
    }
  }

  /**
   * Only the fields are nulled here. The listeners set by inject stay on the views, and each of
   * them still refers to target.
   */
  public static void reset(HomeTopItem target) {
    target.mailboxBadge = null;
    target.matchingBadge = null;
    target.userImage = null;
    target.searchButtonText = null;
    target.mailboxButtonText = null;
    target.matchingButtonText = null;
    target.greetingUsername = null;
  }
}
