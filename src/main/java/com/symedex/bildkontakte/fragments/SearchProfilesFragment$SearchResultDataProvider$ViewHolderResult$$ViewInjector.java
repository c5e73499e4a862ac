/*
 * Fills a result row's fields from its inflated layout. Five lookups are required and fail if the
 * layout lacks the view. The status text and online indicator use optional lookups and stay null
 * when the view is absent. reset nulls all seven fields.
 */
package com.symedex.bildkontakte.fragments;

import android.widget.ImageView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class SearchProfilesFragment$SearchResultDataProvider$ViewHolderResult$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.fragments.SearchProfilesFragment.SearchResultDataProvider.ViewHolderResult target, Object source) {
    target.avatar = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image, "field 'avatar'");
    target.username = (android.widget.TextView) finder.findRequiredView(source, R.id.user_list_item_name, "field 'username'");
    target.age = (android.widget.TextView) finder.findRequiredView(source, R.id.user_list_item_age, "field 'age'");
    target.location = (android.widget.TextView) finder.findRequiredView(source, R.id.user_list_item_location, "field 'location'");
    // The optional lookup can leave this null; bind checks status for null before it sets the
    // motto text.
    target.status = (android.widget.TextView) finder.findOptionalView(source, R.id.user_list_item_text);
    target.verified = (ImageView) finder.findRequiredView(source, R.id.user_list_item_image_verified, "field 'verified'");
    target.onlineStatus = (ImageView) finder.findOptionalView(source, R.id.user_list_item_status);
  }

  public static void reset(com.symedex.bildkontakte.fragments.SearchProfilesFragment.SearchResultDataProvider.ViewHolderResult target) {
    target.avatar = null;
    target.username = null;
    target.age = null;
    target.location = null;
    target.status = null;
    target.verified = null;
    target.onlineStatus = null;
  }
}
