/*
 * Shows and edits the user's push notification preferences. When the view is created, it hides the
 * scroll view behind a progress overlay, loads the server-side settings, and then fills in and
 * enables the switches. Changes to the five per-event switches update the loaded settings object
 * and send the whole set back to the server. The main, sound and vibration switches change only
 * local state through UserUtils and GlobalPushHandler. A loading flag, cleared only after a
 * successful load, stops the listeners from acting while the switches are filled in. The
 * favorite-login switch can be turned on only once that feature is unlocked, either per the loaded
 * model or through an EventBus unlock event.
 */
package com.symedex.bildkontakte.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.NotificationsSettingsModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.pushnotifications.GlobalPushHandler;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class SettingsNotificationsFragment extends Fragment {

    private static final String logTag = SettingsNotificationsFragment.class.getSimpleName();
    /**
     * Bound by the injector and null between onPause and onResume, which is why the load and save
     * callbacks check it before use.
     */
    RelativeLayout mProgress;
    ScrollView mScrollView;
    RelativeLayout transparentLayout;

    // Main settings
    Switch notification;
    /**
     * Optional in the layout and may stay null, so the fragment checks it before every use.
     */
    Switch vibrationSwitch;
    Switch soundSwitch;
    Button notificationSettingsButton;

    // Additional notifications
    Switch newMessage;
    Switch favLogsIn;
    Switch someoneVisitsYourProfile;
    Switch newMatchPartner;
    Switch someoneWantsToMeetYou;

    private View rootView;
    /**
     * Assigned only by a successful load and null until then. onSettingChanged writes into it and
     * saveNotificationsSettings sends all its fields, so both depend on loading turning false only
     * after this assignment.
     */
    private NotificationsSettingsModel.NotificationsSettings notificationsSettings;
    /**
     * Starts true and only onSuccess sets it false. After a failed load every change handler keeps
     * returning early for the life of this fragment.
     */
    private boolean loading = true;
    /**
     * Becomes true from the loaded model's notificationsUnlocked.loginFavorite or from an unlock
     * event, and decides whether the favorite-login switch may turn on.
     */
    private boolean favLoginUnlocked = false;

    /**
     * Does nothing. The injector attaches it to both overlays, so their clicks are taken without
     * any effect.
     */
    void onTransparentLayoutClicked() {
    }

    /**
     * Sends all six values of notificationsSettings in one call, not just the one that changed, so
     * the server receives the full current state; frequency is passed back as loaded. Each of the
     * three outcomes hides the overlay if the field is still bound, and the two failure paths also
     * show a toast. The switch and the settings object keep their new value whatever the outcome.
     */
    private void saveNotificationsSettings() {
        if (getActivity() != null) {
            mProgress.setVisibility(View.VISIBLE);
        }

        Calls.changeNotificationsSettings(
                notificationsSettings.frequency,
                notificationsSettings.message,
                notificationsSettings.loginFavorite,
                notificationsSettings.profileVisitor,
                notificationsSettings.match,
                notificationsSettings.openMatch,
                new ApiCallback<StateModel>() {
                    @Override
                    public void onError(ErrorType errorType, RetrofitError error, StateModel model) {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                        Toast.makeText(Utils.getContext(),
                                R.string.settings_notifications_update_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(StateModel model, boolean cachedData) {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDataError(ErrorType errorType, BaseModel<StateModel> model) {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                        Toast.makeText(Utils.getContext(),
                                R.string.settings_notifications_update_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Looks each label up by id under root instead of through bound fields. The casts assume every
     * id names a TextView.
     */
    private void applyRobotoFonts(View root) {
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_vibration_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_natifications_sound_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_create_message_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_natifications_favorite_logs_in_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_someone_visits_your_profile_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_new_matchpartner_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_someone_wants_to_meet_you_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_new_matchpartner_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(root, R.id.settings_notifications_open_system_settings_title));
        FontUtils.getInst().setRobotoRegular((TextView) ButterKnife.findById(root, R.id.settings_notifications_open_system_settings_hint));
    }

    /**
     * Removes any fragment tagged "dialog" in the same transaction before showing the unlock
     * dialog under that tag, so an earlier dialog is replaced rather than stacked. It needs an
     * attached activity, and its only caller is a switch handler.
     */
    private void showFavLoginUnlockDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        UnlockWithCoinsFragment.newInstance(UnlockWithCoinsFragment.Type.FavoriteLoginNotification).show(ft, "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept so that onResume can bind the fields again against the same hierarchy.
        return rootView = inflater.inflate(R.layout.fragment_settings_notification, container, false);
    }

    /**
     * After this, the bound fields are null until onResume injects again. A load callback that
     * arrives in between either binds them itself or skips its view work.
     */
    @Override
    public void onPause() {
        super.onPause();
        ButterKnife.reset(this);
    }

    /**
     * Binds the fields and reattaches the listeners against the kept view. On first start this
     * repeats the injection already done in onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        ButterKnife.inject(this, rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection has to come first, because the visibility calls and load callbacks below use
        // the bound fields.
        ButterKnife.inject(this, view);
        applyRobotoFonts(view);
        // Registers for unlock events; onDestroyView unregisters. Both must stay paired, or events
        // reach a dead fragment.
        EventBus.getDefault().register(this);

        // The content stays hidden behind the progress overlay until a load callback swaps the
        // two.
        mScrollView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        Calls.loadNotificationsSettings(new ApiCallback<NotificationsSettingsModel>() {

            @Override
            public void onError(ErrorType errorType, RetrofitError error, NotificationsSettingsModel model) {

                // Only the no-connection case shows a notice, and it is posted through
                // runOnUiThread so it runs on the main thread.
                if (errorType == ErrorType.NO_CONNECTION && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showNoConnection(getActivity());
                        }
                    });
                }

                // View work is skipped unless the fragment is visible, attached and not being
                // removed. On failure the scroll view is shown with the server-backed and main
                // switches disabled. The sound and vibration switches stay enabled, but their
                // handlers return early because loading remains true.
                if (isVisible() && isAdded() && !isRemoving()) {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        newMessage.setEnabled(false);
                        favLogsIn.setEnabled(false);
                        someoneVisitsYourProfile.setEnabled(false);
                        newMatchPartner.setEnabled(false);
                        someoneWantsToMeetYou.setEnabled(false);
                        notification.setEnabled(false);
                        LogUtils.LOGE(logTag, "onError!");
                    }
                }
            }

            @Override
            public void onSuccess(NotificationsSettingsModel model, boolean cachedData) {

                if (isVisible() && isAdded() && !isRemoving()) {
                    // Fields are reset while paused; bind them again so the result is not dropped.
                    if (mProgress == null && rootView != null) {
                        ButterKnife.inject(SettingsNotificationsFragment.this, rootView);
                    }
                    if (mProgress != null) {
                        // notificationsUnlocked may be absent. In that case favLoginUnlocked keeps
                        // its value, which is false unless an unlock event has already arrived.
                        if (model.notificationsUnlocked != null) {
                            favLoginUnlocked = model.notificationsUnlocked.loginFavorite;
                        }

                        mProgress.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        newMessage.setEnabled(true);
                        favLogsIn.setEnabled(true);
                        someoneVisitsYourProfile.setEnabled(true);
                        newMatchPartner.setEnabled(true);
                        someoneWantsToMeetYou.setEnabled(true);
                        notification.setEnabled(true);
                        // Stored before the setChecked calls below. Those calls fire
                        // onSettingChanged, which returns early while loading is still true, so
                        // filling in the switches sends no save.
                        notificationsSettings = model.notificationsSettings;
                        newMessage.setChecked(model.notificationsSettings.message);
                        // The switch is on only when the server flag is set and the feature is
                        // unlocked. For example, loginFavorite true with favLoginUnlocked false
                        // leaves the switch off, while notificationsSettings still holds true.
                        favLogsIn.setChecked(model.notificationsSettings.loginFavorite && isFavLoginUnlocked());
                        someoneVisitsYourProfile.setChecked(model.notificationsSettings.profileVisitor);
                        newMatchPartner.setChecked(model.notificationsSettings.match);
                        someoneWantsToMeetYou.setChecked(model.notificationsSettings.openMatch);
                        // The main switch reflects the locally stored preference from UserUtils,
                        // not the server model.
                        notification.setChecked(UserUtils.getUserNotifications());
                        if (vibrationSwitch != null) {
                            vibrationSwitch.setChecked(GlobalPushHandler.getInstance().isVibrationEnabled());
                        }
                        if (soundSwitch != null) {
                            soundSwitch.setChecked(GlobalPushHandler.getInstance().isSoundEnabled());
                        }
                        // Cleared last, after every setChecked call, so none of those programmatic
                        // changes is treated as a user edit.
                        loading = false;
                    }
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<NotificationsSettingsModel> model) {

                if (isVisible() && isAdded() && !isRemoving()) {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        newMessage.setEnabled(false);
                        favLogsIn.setEnabled(false);
                        someoneVisitsYourProfile.setEnabled(false);
                        newMatchPartner.setEnabled(false);
                        someoneWantsToMeetYou.setEnabled(false);
                        notification.setEnabled(false);
                        LogUtils.LOGE(logTag, "onDataError!");
                    }
                }
            }
        });

        // Set from the stored preference straight away, without waiting for the load.
        // onNotificationsSwitchChanged keeps the overlay in step afterwards.
        if (!UserUtils.getUserNotifications()) {
            transparentLayout.setVisibility(View.VISIBLE);
        } else {
            transparentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /** Opens the Android channel settings for the default notification channel. */
    public void openChannelSettings() {
        Context context = getContext();
        // Returns without doing anything when the fragment is detached, because the package name
        // needs a context.
        if (context == null) return;

        final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, GlobalPushHandler.getInstance().getDefaultChannelId());
        startActivity(intent);
    }

    /**
     * Shared handler for the five per-event switches. It maps the view id to one field of
     * notificationsSettings, records a tracking event only while attached, and then saves the
     * whole set. An id with no matching case changes nothing but still triggers a save.
     */
    void onSettingChanged(CompoundButton switchView, boolean isChecked) {

        if (loading) {
            return;
        }

        switch (switchView.getId()) {
            case R.id.settings_notifications_new_message_switch:
                notificationsSettings.message = isChecked;
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change",
                            "Einstellungen/Benachrichtigungen/NeueNachrichten/" + isChecked);
                }
                break;
            case R.id.settings_notifications_favorite_logs_in_switch:
                if (isChecked) {
                    // If not yet unlocked, then show dialog to unlock it.
                    if (isFavLoginUnlocked()) {
                        notificationsSettings.loginFavorite = true;
                        Toast.makeText(getContext(), R.string.toast_fav_login_enabled, Toast.LENGTH_LONG).show();
                    } else {
                        // Turning the switch on while the feature is locked reverts it and opens
                        // the unlock dialog. setChecked(false) re-enters this method through the
                        // listener with false, which clears loginFavorite and saves before this
                        // outer call goes on to track true and save again.
                        switchView.setChecked(false);
                        showFavLoginUnlockDialog();
                    }
                } else {
                    notificationsSettings.loginFavorite = false;
                }
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change",
                            "Einstellungen/Benachrichtigungen/FavoritLoggin/" + isChecked);
                }
                break;
            case R.id.settings_notifications_someone_visits_your_profile_switch:
                notificationsSettings.profileVisitor = isChecked;
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change",
                            "Einstellungen/Benachrichtigungen/Profilbesucher/" + isChecked);
                }
                break;
            case R.id.settings_notifications_new_matchpartner_switch:
                notificationsSettings.match = isChecked;
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change",
                            "Einstellungen/Benachrichtigungen/NeuerMatchpartner/" + isChecked);
                }
                break;
            case R.id.settings_notifications_someone_wants_to_meet_you_switch:
                notificationsSettings.openMatch = isChecked;
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change",
                            "Einstellungen/Benachrichtigungen/MoechteDichKennenlernen/" + isChecked);
                }
                break;
        }

        saveNotificationsSettings();
    }

    /**
     * Stores the master preference locally through UserUtils and toggles the overlay; nothing is
     * sent to the server. Only the main switch's id is handled.
     */
    void onNotificationsSwitchChanged(CompoundButton switchView, boolean isChecked) {

        if (loading) {
            return;
        }

        switch (switchView.getId()) {
            case R.id.settings_notifications_switch:
                UserUtils.setUserNotifications(isChecked);
                // Turning notifications off shows the transparent overlay, and turning them on
                // hides it again.
                if (!isChecked) {
                    transparentLayout.setVisibility(View.VISIBLE);
                } else {
                    if (transparentLayout != null) {
                        transparentLayout.setVisibility(View.GONE);
                    }
                }
                if (getActivity() != null) {
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change",
                            "Einstellungen/Benachrichtigungen/Benachrichtigungen/" + isChecked);
                }
                break;
        }
    }

    /**
     * Sound goes straight to GlobalPushHandler and is not part of the settings sent to the server.
     */
    void onSoundSwitchChanged(CompoundButton switchView, boolean isChecked) {
        if (loading) {
            return;
        }

        GlobalPushHandler.getInstance().setSound(isChecked);
    }

    /**
     * Vibration likewise goes only to GlobalPushHandler, and is ignored until a load succeeds.
     */
    void onVibrationSwitchChanged(CompoundButton switchView, boolean isChecked) {
        if (loading) {
            return;
        }

        GlobalPushHandler.getInstance().setVibration(isChecked);
    }

    // Handles unlock events delivered through the EventBus.
    @SuppressWarnings("unused")
    public void onEvent(UnlockItemFragment.UnlockItemEvent event) {
        // Acts only on the favorite-login unlock item in its ItemUnlocked state; other items and
        // states are ignored. notificationsSettings is null-checked because the event can arrive
        // before a load succeeds. Checking the switch fires onSettingChanged, and if loading is
        // false and the switch was off, that path finds the feature unlocked, shows the toast and
        // saves.
        if (event.itemId == ItemsForCoinsModel.Item.Type.FavoriteLoginNotification.getId()) {
            switch (event.state) {
                case ItemUnlocked:
                    favLoginUnlocked = true;
                    if (notificationsSettings != null) {
                        notificationsSettings.loginFavorite = true;
                    }
                    favLogsIn.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isFavLoginUnlocked() {
        return favLoginUnlocked;
    }
}
