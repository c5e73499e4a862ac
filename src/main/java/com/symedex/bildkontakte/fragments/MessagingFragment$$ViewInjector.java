/*
 * Binds the views of a MessagingFragment layout to the fragment's fields and wires two click
 * handlers, then drops those field references again on reset. inject looks up each view by id
 * through the finder, casts it to the field's type and assigns it. findRequiredView fails when a
 * view is missing, so the layout must contain every id used here. inject must run after the layout
 * is inflated, and reset must run when that view goes away, so the fragment keeps no views beyond
 * its view's lifetime.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.bildkontakte.ui.FooterGridView;

import de.velvetia.bildkontakte.R;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class MessagingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.MessagingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messaging_unread_pullrefresh, "field 'pullToRefreshLayout'");
    target.pullToRefreshLayout = (PullToRefreshLayout) view;
    // The grid is both stored and given an item-click listener, and the description string names
    // both uses for the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.messaging_unread_gridview, "field 'conversationsGrid' and method 'listItem'");
    target.conversationsGrid = (FooterGridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the position is forwarded, because onConversationClicked looks the conversation
          // up in the adapter itself.
          target.onConversationClicked(position);
        }
      });
    view = finder.findRequiredView(source, R.id.messaging_unread_progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.messaging_unread_textview, "field 'noDataText'");
    target.noDataText = (TextView) view;
    view = finder.findRequiredView(source, R.id.messaging_unread_subtext_textview, "field 'noDataSubText'");
    target.noDataSubText = (TextView) view;
    view = finder.findRequiredView(source, R.id.messaging_unread_empty_layout, "field 'noDataLayout'");
    target.noDataLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.news_textview, "field 'noNewsTextView'");
    target.noNewsTextView = (TextView) view;
    // The search button gets a click handler but no field. DebouncingOnClickListener collapses
    // rapid repeated clicks into one call.
    view = finder.findRequiredView(source, R.id.messaging_unread_search_button, "method 'startSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.openSearch();
        }
      });
  }

  /**
   * Only the seven field references are cleared. The listeners set in inject stay attached to the
   * views.
   */
  public static void reset(com.symedex.bildkontakte.fragments.MessagingFragment target) {
    target.pullToRefreshLayout = null;
    target.conversationsGrid = null;
    target.progressBar = null;
    target.noDataText = null;
    target.noDataSubText = null;
    target.noDataLayout = null;
    target.noNewsTextView = null;
  }
}
