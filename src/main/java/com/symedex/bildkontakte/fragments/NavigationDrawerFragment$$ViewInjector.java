/*
 * Binds the navigation drawer's views to a NavigationDrawerFragment and wires their listeners.
 * Item clicks in the list go to onDrawerItemClick with the raw row index, and a click on any of
 * the three profile headers goes to selectHome. reset clears the same four fields, so the fragment
 * must not use them after its view is torn down.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class NavigationDrawerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NavigationDrawerFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and it uses the description
    // string in its error message.
    view = finder.findRequiredView(source, R.id.navigation_drawer_listview, "field 'mDrawerListView' and method 'drawerItemClick'");
    target.mDrawerListView = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id) {
          target.onDrawerItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.navigation_drawer_profile_free, "field 'headerFree' and method 'select0'");
    target.headerFree = view;
    // The debouncing listener drops repeated clicks that arrive too quickly, so one quick double
    // tap opens home only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
        View clicked) {
          target.selectHome();
        }
      });
    view = finder.findRequiredView(source, R.id.navigation_drawer_profile_basic, "field 'headerBasic' and method 'select0'");
    target.headerBasic = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
        View clicked) {
          target.selectHome();
        }
      });
    view = finder.findRequiredView(source, R.id.navigation_drawer_profile_premium, "field 'headerPremium' and method 'select0'");
    target.headerPremium = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
        View clicked) {
          target.selectHome();
        }
      });
  }

  /**
   * Nulls exactly the four fields that inject assigned. The listeners set on those views are not
   * removed here.
   */
  public static void reset(NavigationDrawerFragment target) {
    target.mDrawerListView = null;
    target.headerFree = null;
    target.headerBasic = null;
    target.headerPremium = null;
  }
}
