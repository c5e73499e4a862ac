/*
 * Binds SettingsAccountFragment's view fields and its click and check handlers to views found
 * through a ButterKnife Finder, and clears those fields again. inject looks up each id in the
 * given source and stores required and optional views on the target. It also attaches listeners
 * that forward to the fragment's handler methods. reset nulls the same fields so the fragment
 * holds no views once its layout is gone. inject must run after the layout exists and before any
 * handler can fire.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

public class SettingsAccountFragment$$ViewInjector {
    /**
     * findRequiredView throws when the id is absent, and its message names the field or method
     * from the description string. findOptionalView returns null instead, so the fragment must
     * null-check every field filled by it.
     */
    public static void inject(ButterKnife.Finder finder, final SettingsAccountFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.first_progress, "field 'progress' and method 'progressLayoutClicked'");
        target.progress = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a quick
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onProgressClicked();
            }
        });
        target.scrollView = finder.findRequiredView(source, R.id.settings_account_scrollView, "field 'scrollView'");
        target.accountVersion = (TextView) finder.findRequiredView(source, R.id.settings_account_version, "field 'accountVersion'");
        // Both switches share one handler, which tells them apart by the button's id.
        view = finder.findRequiredView(source, R.id.settings_account_status_visibility, "field 'statusVisibility' and method 'switchChangedAppSettings'");
        target.statusVisibility = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onSwitchChanged(button, isChecked);
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_profile_visitor_visibility, "field 'profileVisitorVisibility' and method 'switchChangedAppSettings'");
        target.profileVisitorVisibility = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onSwitchChanged(button, isChecked);
            }
        });
        // These are optional lookups: a layout without these ids leaves the fields null instead of
        // failing.
        target.ignoreIndicator = finder.findOptionalView(source, R.id.settings_account_ignore_selected_indicator);
        target.changePwIndicator = finder.findOptionalView(source, R.id.settings_account_changepw_selected_indicator);
        target.deleteAccIndicator = finder.findOptionalView(source, R.id.settings_account_deleteacc_selected_indicator);
        target.userId = (TextView) finder.findOptionalView(source, R.id.settings_account_user_id);
        // The three link rows share onLinkClicked and pass the clicked view, whose id selects the
        // action.
        view = finder.findRequiredView(source, R.id.settings_account_change_password_link_layout, "method 'linkClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onLinkClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_delete_account_link_layout, "method 'linkClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onLinkClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_ignore_list_link_layout, "method 'linkClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onLinkClicked(clicked);
            }
        });
        // The logout button forwards without the view, since onLogoutClicked takes no argument.
        view = finder.findRequiredView(source, R.id.settings_account_logout_button, "method 'logoutClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onLogoutClicked();
            }
        });
    }
    /**
     * Nulls each of the nine fields that inject assigns; the listeners set in inject stay attached
     * to the views.
     */
    public static void reset(SettingsAccountFragment target) {
        target.progress = null;
        target.scrollView = null;
        target.accountVersion = null;
        target.statusVisibility = null;
        target.profileVisitorVisibility = null;
        target.ignoreIndicator = null;
        target.changePwIndicator = null;
        target.deleteAccIndicator = null;
        target.userId = null;
    }
}
