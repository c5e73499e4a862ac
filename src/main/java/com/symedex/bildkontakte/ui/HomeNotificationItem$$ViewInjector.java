/*
 * Binds and clears the five view fields of a notification box: inject looks up each id in source
 * through the finder and casts it to a card, linear layout, image or text view, and reset nulls
 * all five so no view is held after unbind.
 */
package com.symedex.bildkontakte.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class HomeNotificationItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.symedex.bildkontakte.ui.HomeNotificationItem target, Object source) {
    View view;
    // The quoted field name passed with each lookup is used in the error findRequiredView reports
    // when the id is absent from source.
    view = finder.findRequiredView(source, R.id.home_notification_container, "field 'container'");
    target.container = (CardView) view;

    view = finder.findRequiredView(source, R.id.home_notification_background_image_container, "field 'backgroundImageContainer'");
    target.backgroundImageContainer = (LinearLayout) view;

    view = finder.findRequiredView(source, R.id.home_notification_image, "field 'icon'");
    target.icon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.home_notification_title, "field 'title'");
    target.title = (TextView) view;

    view = finder.findRequiredView(source, R.id.home_notification_text, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(com.symedex.bildkontakte.ui.HomeNotificationItem target) {
    target.container = null;
    target.backgroundImageContainer = null;
    target.icon = null;
    target.title = null;
    target.text = null;
  }
}
