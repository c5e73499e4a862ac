/*
 * Fills the four fields of HelpProfileListAdapter.ViewHolder from one help row: the type image,
 * the title, the description and the enumerator views. Every lookup uses findRequiredView, so a
 * layout missing any of these ids fails at binding time and names the field, instead of leaving
 * the field null. reset clears all four references.
 */
package com.symedex.bildkontakte.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HelpProfileListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, HelpProfileListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.help_profile_image, "field 'typeImage'");
    target.typeImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.help_profile_title, "field 'titleText'");
    target.titleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.help_profile_description, "field 'descriptionText'");
    target.descriptionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.help_profile_enum, "field 'enumerator'");
    target.enumerator = (TextView) view;
  }

  public static void reset(HelpProfileListAdapter.ViewHolder target) {
    target.typeImage = null;
    target.titleText = null;
    target.descriptionText = null;
    target.enumerator = null;
  }
}
