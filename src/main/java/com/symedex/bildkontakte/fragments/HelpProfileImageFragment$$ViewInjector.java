/*
 * Binds the ListView with id help_profile_listView into HelpProfileImageFragment.listView, and
 * reset sets it back to null; findRequiredView throws if the id is missing.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HelpProfileImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HelpProfileImageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.help_profile_listView, "field 'listView'");
    target.listView = (ListView)view;
  }

  public static void reset(HelpProfileImageFragment target) {
    target.listView = null;
  }
}
