/*
 * Binds FirstRowContainerFragment's views from a view source. inject looks up the add button and
 * the horizontal RecyclerView by id, casts them into the target's fields, and routes debounced
 * button clicks to onAddToFirstRowClicked. reset nulls both fields so the fragment keeps no view
 * references once its view is gone.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class FirstRowContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FirstRowContainerFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the description string
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.first_row_button, "field 'firstRowButton' and method 'onAddToFirstRowClicked'");
    target.firstRowButton = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onAddToFirstRowClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.hListView1, "field 'horizontalList'");
    target.horizontalList = (RecyclerView) view;
  }

  public static void reset(FirstRowContainerFragment target) {
    target.firstRowButton = null;
    target.horizontalList = null;
  }
}
