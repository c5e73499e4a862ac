/*
 * Binds the notification settings fragment's fields to views in its layout and routes their click
 * and checked-change events to the fragment's handler methods; reset clears the same fields again.
 * The fragment calls inject from onViewCreated and from onResume, and it calls reset from onPause.
 * Between a pause and the next resume the fields are therefore null, and any handler or load
 * callback that runs then has to check them. A missing required view makes injection throw. The
 * vibration switch, sound switch and system settings button are optional: they may stay null, and
 * then no listener is attached to them.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

/**
 * Has only static entry points, so no instance is created or kept between calls.
 */
public class SettingsNotificationsFragment$$ViewInjector {
    /**
     * Each view is looked up through the finder against source, cast to its field's widget type,
     * stored on target and given a listener that calls back into target. The cast throws if the
     * layout declares a different widget type under that id. The description strings only feed the
     * finder's error message, naming the field and method that needed the view.
     */
    public static void inject(ButterKnife.Finder finder, final SettingsNotificationsFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.first_progress, "field 'mProgress' and method 'transparentLayoutClicked'");
        target.mProgress = (RelativeLayout) view;
        // Clicks on the progress overlay go to the same empty handler as the transparent layout.
        // Having a click listener makes the view clickable, so taps that land on it stop there
        // instead of reaching what lies under it. DebouncingOnClickListener also drops repeat
        // clicks that arrive before the previous one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clicked
            ) {
                target.onTransparentLayoutClicked();
            }
        });
        target.mScrollView = (ScrollView) finder.findRequiredView(source, R.id.settings_notifications_scrollView, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.settings_notifications_transparent_layout, "field 'transparentLayout' and method 'transparentLayoutClicked'");
        target.transparentLayout = (RelativeLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clicked
            ) {
                target.onTransparentLayoutClicked();
            }
        });
        // Checked-change listeners fire on programmatic setChecked calls as well as on user taps.
        // That is why every fragment handler wired here first checks the fragment's loading flag.
        view = finder.findRequiredView(source, R.id.settings_notifications_switch, "field 'notification' and method 'switchChangedAppSettings'");
        target.notification = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(
                            CompoundButton button, boolean isChecked
                    ) {
                        target.onNotificationsSwitchChanged(button, isChecked);
                    }
                });
        // findOptionalView returns null when the layout lacks this id. The field then stays null,
        // the listener step is skipped, and the fragment has to null-check this switch before
        // using it.
        view = finder.findOptionalView(source, R.id.settings_notifications_vibration_switch);
        target.vibrationSwitch = (Switch) view;
        if (view != null) {
            ((CompoundButton) view).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override public void onCheckedChanged(
                                CompoundButton button,
                                boolean isChecked
                        ) {
                            target.onVibrationSwitchChanged(button, isChecked);
                        }
                    });
        }
        view = finder.findOptionalView(source, R.id.settings_notifications_sound_switch);
        target.soundSwitch = (Switch) view;
        if (view != null) {
            ((CompoundButton) view).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override public void onCheckedChanged(
                                CompoundButton button,
                                boolean isChecked
                        ) {
                            target.onSoundSwitchChanged(button, isChecked);
                        }
                    });
        }
        // When present, this button opens the system channel settings through openChannelSettings.
        // The fragment does not read the field anywhere else.
        view = finder.findOptionalView(source, R.id.settings_notifications_open_system_settings_button);
        target.notificationSettingsButton = (Button) view;
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                        View clicked
                ) {
                    target.openChannelSettings();
                }
            });
        }
        // The five per-event switches all share onSettingChanged, which tells them apart by view
        // id. These ids must therefore match the case labels in that method, or a change only
        // triggers a save without updating any setting.
        view = finder.findRequiredView(source, R.id.settings_notifications_new_message_switch, "field 'newMessage' and method 'switchChanged'");
        target.newMessage = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(
                            CompoundButton button, boolean isChecked
                    ) {
                        target.onSettingChanged(button, isChecked);
                    }
                });
        view = finder.findRequiredView(source, R.id.settings_notifications_favorite_logs_in_switch, "field 'favLogsIn' and method 'switchChanged'");
        target.favLogsIn = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(
                            CompoundButton button, boolean isChecked
                    ) {
                        target.onSettingChanged(button, isChecked);
                    }
                });
        view = finder.findRequiredView(
                source, R.id.settings_notifications_someone_visits_your_profile_switch, "field 'someoneVisitsYourProfile' and " +
                        "method 'switchChanged'"
        );
        target.someoneVisitsYourProfile = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(
                            CompoundButton button, boolean isChecked
                    ) {
                        target.onSettingChanged(button, isChecked);
                    }
                });
        view = finder.findRequiredView(source, R.id.settings_notifications_new_matchpartner_switch, "field 'newMatchPartner' and method 'switchChanged'");
        target.newMatchPartner = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(
                            CompoundButton button, boolean isChecked
                    ) {
                        target.onSettingChanged(button, isChecked);
                    }
                });
        view = finder.findRequiredView(
                source, R.id.settings_notifications_someone_wants_to_meet_you_switch, "field 'someoneWantsToMeetYou' and method " +
                        "'switchChanged'"
        );
        target.someoneWantsToMeetYou = (Switch) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(
                            CompoundButton button, boolean isChecked
                    ) {
                        target.onSettingChanged(button, isChecked);
                    }
                });
    }

    /**
     * Nulls every bound field but leaves the listeners on the views. A listener that still fires
     * on a view afterwards reaches the fragment while its fields are null. onPause calls this
     * through ButterKnife.reset.
     */
    public static void reset(SettingsNotificationsFragment target) {
        target.mProgress = null;
        target.mScrollView = null;
        target.transparentLayout = null;
        target.notification = null;
        target.vibrationSwitch = null;
        target.soundSwitch = null;
        target.notificationSettingsButton = null;
        target.newMessage = null;
        target.favLogsIn = null;
        target.someoneVisitsYourProfile = null;
        target.newMatchPartner = null;
        target.someoneWantsToMeetYou = null;
    }
}
