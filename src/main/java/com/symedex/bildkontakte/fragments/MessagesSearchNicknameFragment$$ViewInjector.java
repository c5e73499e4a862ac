/*
 * Binds the nickname search fragment's five view fields from a layout source and connects their
 * events to the fragment's methods. inject must run before the fragment reads any of those fields.
 * The grid's item clicks go to openConversation, the input field's taps and text edits go to
 * onSearchFieldClicked and onInputChanged, and the clear button goes to clearInput. reset nulls
 * the same five fields once the views are gone.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symedex.bildkontakte.ui.FooterGridView;

import de.velvetia.bildkontakte.R;

public class MessagesSearchNicknameFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.MessagesSearchNicknameFragment target, Object source) {
    View view;
    // Each lookup is required, so a layout that lacks one of these ids fails during injection
    // instead of leaving a null field behind.
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.search_messages_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.search_messages_gridview, "field 'conversationsGrid' and method 'listItem'");
    target.conversationsGrid = (FooterGridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position reaches the fragment. The parent, item view and row id are
          // dropped.
          target.openConversation(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.search_messages_input, "field 'nicknameEntered', method 'nicknameSearchFieldClicked', and method 'afterInput'");
    target.nicknameEntered = (EditText) view;
    // The debouncing listener ignores taps that come in quick succession, so a double tap does not
    // post the search-field event twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSearchFieldClicked();
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void afterTextChanged(
          Editable p0
        ) {
          // Only afterTextChanged forwards anything; the other two callbacks are empty, so each
          // edit reaches onInputChanged once with the final text.
          target.onInputChanged(p0);
        }
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.search_messages_clear, "field 'clear' and method 'clearEnteredInput'");
    target.clear = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearInput();
        }
      });
    target.noDataTextView = (TextView) finder.findRequiredView(source, R.id.search_messages_no_results, "field 'noDataTextView'");
  }

  /**
   * Only the fields are cleared. The listeners stay attached to the views and keep their reference
   * to the fragment.
   */
  public static void reset(com.symedex.bildkontakte.fragments.MessagesSearchNicknameFragment target) {
    target.progressBar = null;
    target.conversationsGrid = null;
    target.nicknameEntered = null;
    target.clear = null;
    target.noDataTextView = null;
  }
}
