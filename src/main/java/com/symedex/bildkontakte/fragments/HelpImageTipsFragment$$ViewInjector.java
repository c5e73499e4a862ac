/*
 * Binds HelpImageTipsFragment's list view from a view source in inject and nulls it again in
 * reset.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HelpImageTipsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, HelpImageTipsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.help_profile_listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(HelpImageTipsFragment target) {
    target.listView = null;
  }
}
