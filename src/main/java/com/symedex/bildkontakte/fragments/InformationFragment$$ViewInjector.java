/*
 * Binds the views of the information layout to InformationFragment's fields and links row clicks
 * to its show methods. inject looks up each view by resource id in source through the Finder,
 * casts it and stores it on target. Required lookups pass a description that names the field or
 * method for the Finder's error when the id is missing. Optional lookups may leave a field null.
 * reset nulls the same sixteen fields that inject assigns.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class InformationFragment$$ViewInjector {
  /**
   * target is final because the anonymous click listeners below capture it. The one local view is
   * reused for every lookup, and a failing required lookup stops inject there, so later fields
   * stay unassigned.
   */
  public static void inject(ButterKnife.Finder finder, final InformationFragment target, Object source) {
    View view;
    // The description text only feeds the Finder's error message. The click below calls showAbout,
    // not a method named about.
    view = finder.findRequiredView(source, R.id.information_about_layout, "field 'aboutLayout' and method 'about'");
    target.aboutLayout = (RelativeLayout)view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap runs showAbout only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showAbout();
        }
      });
    // Same pattern as the about row: the imprint row is stored and its click runs showImprint.
    view = finder.findRequiredView(source, R.id.information_impressum_layout, "field 'impressumLayout' and method 'impressum'");
    target.impressumLayout = (RelativeLayout)view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showImprint();
        }
      });
    // The terms row is stored and its click runs showTerms.
    view = finder.findRequiredView(source, R.id.information_agb_layout, "field 'agbLayout' and method 'agb'");
    target.agbLayout = (RelativeLayout)view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showTerms();
        }
      });
    // All seven text views are required, so the layout must contain each of these ids.
    view = finder.findRequiredView(source, R.id.information_title, "field 'infoTitle'");
    target.infoTitle = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_about_app, "field 'infoAbout'");
    target.infoAbout = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_help, "field 'infoHelp'");
    target.infoHelp = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_agb, "field 'infoAGB'");
    target.infoAGB = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_daten, "field 'infoDaten'");
    target.infoDaten = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum, "field 'infoImpressium'");
    target.infoImpressium = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_license, "field 'infoLicense'");
    target.infoLicense = (TextView)view;
    // The six selection indicators are optional, and findOptionalView gives null when the layout
    // lacks the id. That is why InformationFragment null-checks each indicator before setting its
    // background.
    view = finder.findOptionalView(source, R.id.information_about_selected_indicator);
    target.aboutSelected = (View)view;
    view = finder.findOptionalView(source, R.id.information_help_selected_indicator);
    target.helpSelected = (View)view;
    view = finder.findOptionalView(source, R.id.information_agb_selected_indicator);
    target.agbSelected = (View)view;
    view = finder.findOptionalView(source, R.id.information_daten_selected_indicator);
    target.datenSelected = (View)view;
    view = finder.findOptionalView(source, R.id.information_impressum_selected_indicator);
    target.impressumSelected = (View)view;
    view = finder.findOptionalView(source, R.id.information_license_selected_indicator);
    target.licenseSelected = (View)view;
    // The privacy, help and license rows get click handlers only; no field keeps them.
    view = finder.findRequiredView(source, R.id.information_daten_layout, "method 'daten'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPrivacy();
        }
      });
    view = finder.findRequiredView(source, R.id.information_help_layout, "method 'help'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showHelp();
        }
      });
    view = finder.findRequiredView(source, R.id.information_license_layout, "method 'license'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showLicenses();
        }
      });
  }

  /**
   * Clears only the references; the click listeners set by inject remain on the views.
   */
  public static void reset(InformationFragment target) {
    target.aboutLayout = null;
    target.impressumLayout = null;
    target.agbLayout = null;
    target.infoTitle = null;
    target.infoAbout = null;
    target.infoHelp = null;
    target.infoAGB = null;
    target.infoDaten = null;
    target.infoImpressium = null;
    target.infoLicense = null;
    target.aboutSelected = null;
    target.helpSelected = null;
    target.agbSelected = null;
    target.datenSelected = null;
    target.impressumSelected = null;
    target.licenseSelected = null;
  }
}
