/*
 * Binds SearchFragment's views and events. The search input, clear button, progress view and
 * result list are looked up, cast where needed and stored in the fragment's package-private
 * fields. Text edits, clear clicks and list item clicks are then forwarded to afterInput, clear
 * and setResult. reset nulls all four fields after the view is destroyed.
 */
package com.symedex.bildkontakte.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class SearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_input, "field 'input' and method 'afterInput'");
    target.input = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.afterInput(s);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    view = finder.findRequiredView(source, R.id.search_clear, "field 'clear' and method 'clear'");
    target.clear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clear();
      }
    });
    // The progress view has no listener; it is only stored for showing and hiding.
    target.progress = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.search_list, "field 'list' and method 'setResult'");
    target.list = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position p2 is passed on, so setResult looks the item up in the list's adapter.
        target.setResult(p2);
      }
    });
  }

  public static void reset(SearchFragment target) {
    target.input = null;
    target.clear = null;
    target.progress = null;
    target.list = null;
  }
}
