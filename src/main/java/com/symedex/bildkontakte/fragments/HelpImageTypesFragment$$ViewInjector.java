/*
 * Binds the ListView with id types_listView into HelpImageTypesFragment.listView, and reset sets
 * it back to null; findRequiredView throws if the inflated layout lacks that id.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HelpImageTypesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HelpImageTypesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.types_listView, "field 'listView'");
    target.listView = (ListView)view;
  }

  public static void reset(HelpImageTypesFragment target) {
    target.listView = null;
  }
}
