/*
 * Binds the four fields of NavigationDrawerAdapter.Holder from a drawer row view, and reset clears
 * them. All four lookups are optional, so any id a layout lacks leaves its field null instead of
 * failing.
 */
package com.symedex.bildkontakte.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class NavigationDrawerAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NavigationDrawerAdapter.Holder target, Object source) {
    target.title = (TextView) finder.findOptionalView(source, R.id.navigation_drawer_item_title);
    target.icon = finder.findOptionalView(source, R.id.navigation_drawer_item_icon);
    target.badge = (TextView) finder.findOptionalView(source, R.id.navigation_drawer_item_badge);
    target.coins = (TextView) finder.findOptionalView(source, R.id.navigation_drawer_item_coins);
  }

  public static void reset(NavigationDrawerAdapter.Holder target) {
    target.title = null;
    target.icon = null;
    target.badge = null;
    target.coins = null;
  }
}
