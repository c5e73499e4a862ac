/*
 * Runs the account settings screen: the app version and user id, two switches that hide the online
 * status and profile visits, links for password change, account deletion and the ignore list, and
 * a logout button. ButterKnife binds the views in onViewCreated and again in onResume. The
 * fragment registers on the EventBus, so results come back through the two onEventMainThread
 * handlers. A checked switch means the matching stored visibility is false. Only premium users can
 * change a switch; others get an unlock dialog and the switch flips back.
 */
package com.symedex.bildkontakte.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.ServerProfile;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class SettingsAccountFragment extends Fragment {

    /**
     * This is the loading overlay. showProgress and showContent swap it with scrollView, and the
     * status switch shows it while a change waits for a UserDataModel event.
     */
    View progress;

    View scrollView;

    TextView accountVersion;

    Switch statusVisibility;

    Switch profileVisitorVisibility;

    /**
     * Each indicator marks the link row chosen last; after a link click only that row's indicator
     * is VISIBLE.
     */
    View ignoreIndicator;

    View changePwIndicator;

    View deleteAccIndicator;

    TextView userId;

    // suppresses switch callbacks while the initial state is applied
    private boolean initializing = Boolean.TRUE;

    // set when the status switch is reverted programmatically, so the next callback is ignored
    private boolean changePending = Boolean.FALSE;

    /**
     * Kept from onCreateView so onResume can bind the views again.
     */
    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection comes first because every later line reads the bound fields.
        ButterKnife.inject(this, view);
        // Registers for the onEventMainThread handlers below. The matching unregister is in
        // onDestroyView, so no events arrive while the views are reset to null.
        EventBus.getDefault().register(this);

        if(ServerProfile.isDebugBuild()) {
            accountVersion.setText("1.17.1-8193aa6d (19090)");
        } else {
            accountVersion.setText("1.17.1 (19090)");
        }

        // userId is bound as optional, so a layout without it skips this step.
        if(userId!=null)
            userId.setText(Integer.toString(ProfileHandler.getInstance().getUserId()));

        applyFonts(view);
        // The switches are inverted, so each is set to the negation of the stored visibility; for
        // example, a stored visibility of true gives an unchecked switch. initializing stays true
        // across both setChecked calls, so onSwitchChanged ignores these programmatic changes.
        initializing = Boolean.TRUE;
        statusVisibility.setChecked(!UserUtils.getUserStatusVisibility());
        profileVisitorVisibility.setChecked(!UserUtils.getUserVisitorStatusVisibility(false));
        initializing = Boolean.FALSE;

        // Both switches are disabled when offline or when the loaded user is not active; a null
        // current user leaves them enabled.
        if(!Utils.isNetworkAvailable()) {
            statusVisibility.setEnabled(Boolean.FALSE);
            profileVisitorVisibility.setEnabled(Boolean.FALSE);
        }

        if(ProfileHandler.getInstance().getCurrentUser() != null && !ProfileHandler.getInstance().getCurrentUser().isActive()) {
            statusVisibility.setEnabled(Boolean.FALSE);
            profileVisitorVisibility.setEnabled(Boolean.FALSE);
        }
    }

    /**
     * Its click listener only makes the overlay clickable, so it takes taps; nothing else happens.
     */
    void onProgressClicked() {

    }

    /**
     * Each branch hides all indicators, shows its row's own indicator, then starts the action.
     * Analytics are sent only while the fragment has an activity.
     */
    void onLinkClicked(View view) {
        switch (view.getId()){
            case R.id.settings_account_change_password_link_layout:
                hideIndicators();
                if(changePwIndicator!=null) changePwIndicator.setVisibility(View.VISIBLE);
                // Navigation is left to whichever subscriber handles this BaseEvent code on the
                // EventBus.
                EventBus.getDefault().post(new BaseEvent(null, 1362, null));
                if (getActivity() != null)
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Einstellungen/Konto/PasswortAendern");
                break;
            case R.id.settings_account_delete_account_link_layout:
                hideIndicators();
                if(deleteAccIndicator!=null) deleteAccIndicator.setVisibility(View.VISIBLE);
                try{
                    // Opens the deletion page with ACTION_VIEW. If no app can handle it, an event
                    // is posted instead, carrying the page title and address under the keys
                    // title_info and web_info.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_account_delete_link))));
                }catch (ActivityNotFoundException e){
                    Bundle bundle = new Bundle();
                    bundle.putString("title_info", getString(R.string.settings_account_delete_account));
                    bundle.putString("web_info", getString(R.string.settings_account_delete_link));
                    EventBus.getDefault().post(new BaseEvent(null, 1361, bundle));
                }

                if (getActivity() != null)
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Einstellungen/Konto/KontoLoeschen");
                break;
            case R.id.settings_account_ignore_list_link_layout:
                hideIndicators();
                if(ignoreIndicator!=null) ignoreIndicator.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new BaseEvent(null, 1357, null));
                if (getActivity() != null)
                    BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Einstellungen/Konto/IgnoreList");
                break;
        }
    }

    private void hideIndicators() {
        if(ignoreIndicator!=null) ignoreIndicator.setVisibility(View.INVISIBLE);
        if(changePwIndicator!=null) changePwIndicator.setVisibility(View.INVISIBLE);
        if(deleteAccIndicator!=null) deleteAccIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The progress overlay replaces the content until the server answers. onError and onSuccess
     * both end the local session. onDataError ends it only for error number 25002 and otherwise
     * restores the content.
     */
    public void onLogoutClicked() {
        showProgress();
        Calls.logout(new ApiCallback<StateModel>() {
            @Override
            public void onError(ErrorType errorType, RetrofitError error, StateModel data) {
                /**
                 * if there is an error also
                 * log out
                 */
                logout();
                showContent();
            }

            @Override
            public void onSuccess(StateModel data, boolean fromDb) {
                logout();
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<StateModel> data) {
                if(data.errorNumber == 25002)
                    logout();
                else
                    showContent();
            }
        });
    }

    /**
     * IntroActivity is started and the host finished only while attached. The session is cleared
     * in every case, and closeSession runs only if a login session still exists.
     */
    private void logout() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), IntroActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
        SessionHandler.getInstance().clearSession();
        if(ProfileHandler.getInstance().getLoginSession()!=null)
            SessionHandler.closeSession();
    }

    /**
     * Called both for user taps and for setChecked calls. A setChecked made inside this callback
     * does not call it again, because CompoundButton skips nested broadcasts, so the reverts below
     * stay quiet. The stored value is always !isChecked.
     */
    void onSwitchChanged(CompoundButton button, boolean isChecked) {
        if (!initializing) {
            switch (button.getId()) {
                case R.id.settings_account_status_visibility:
                    if (!changePending) {
                        // For premium users the new value is stored at once and user data is
                        // refreshed. The switch goes back to its old position, progress shows and
                        // changePending is raised. The switch reaches its new position only when
                        // onEventMainThread(UserDataModel) reapplies the stored value, and that
                        // change lands in the else branch below. Example: the switch is off and
                        // the user checks it, so false is stored and the switch returns to off;
                        // the event then sets it on and clears changePending.
                        if (ProfileHandler.getInstance().isPremium()) {
                            UserUtils.setUserStatusVisibility(!isChecked);
                            // All three callbacks are empty; this fragment updates the switches
                            // only in onEventMainThread.
                            ProfileHandler.getInstance().fetchUserData(Boolean.FALSE, new ApiCallback<UserDataModel>() {
                                @Override
                                public void onError(ErrorType errorType, RetrofitError error, UserDataModel data) {

                                }

                                @Override
                                public void onSuccess(UserDataModel data, boolean fromDb) {

                                }

                                @Override
                                public void onDataError(ErrorType errorType, BaseModel<UserDataModel> data) {

                                }
                            });
                            statusVisibility.setChecked(!isChecked);
                            progress.setVisibility(View.VISIBLE);
                            changePending = Boolean.TRUE;
                            if (isChecked) {
                                Toast.makeText(getContext(), R.string.toast_hide_online_status_enabled, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), R.string.toast_hide_online_status_disabled, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Non-premium users get the unlock dialog, and the switch goes back
                            // with nothing stored.
                            UnlockWithPremiumFragment.newInstance(140005).show(getChildFragmentManager(), "fragment_account_status_visiblity");
                            statusVisibility.setChecked(!isChecked);
                        }

                        // The tracked label carries the requested visibility, which is the
                        // negation of isChecked.
                        if (getActivity() != null)
                            BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change", "Einstellungen/Konto/OnlineStatus/" + !isChecked);
                    } else {
                        // Consumes the change made by the resync and clears the flag; when
                        // offline, the switch is flipped back once more.
                        changePending = Boolean.FALSE;
                        if(!Utils.isNetworkAvailable()){
                            statusVisibility.setChecked(!isChecked);
                        }
                    }
                    break;
                case R.id.settings_account_profile_visitor_visibility:
                    // Follows the same premium rule without the pending round trip: the value is
                    // stored and the switch keeps its new position.
                    if (ProfileHandler.getInstance().isPremium()) {
                        UserUtils.setUserVisitorStatusVisibility(!isChecked);
                        if (isChecked) {
                            Toast.makeText(getContext(), R.string.toast_hide_profile_visit_enabled, Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getContext(), R.string.toast_hide_profile_visit_disabled, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        UnlockWithPremiumFragment.newInstance(140006).show(getChildFragmentManager(), "fragment_account_profile_visiblity");
                        profileVisitorVisibility.setChecked(!isChecked);
                    }
                    if (getActivity() != null)
                        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Switch", "Change", "Einstellungen/Konto/Profilbesucher/" + !isChecked);
                    break;
            }
        }
    }

    /**
     * Hides progress and resyncs both switches from the stored values; the status switch change
     * this causes is the one that changePending consumes.
     */
    public void onEventMainThread(UserDataModel event) {
        progress.setVisibility(View.GONE);
        statusVisibility.setChecked(!UserUtils.getUserStatusVisibility());
        profileVisitorVisibility.setChecked(!UserUtils.getUserVisitorStatusVisibility(false));
    }

    /**
     * NO_CONNECTION also shows the no-connection notice. For every error type, progress is hidden
     * and the stored status visibility is inverted, while the switch itself is not resynced here.
     */
    public void onEventMainThread(ErrorType errorType) {
        if (errorType == ErrorType.NO_CONNECTION) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showNoConnection(getActivity());
                    }
                });
            }
        }
        progress.setVisibility(View.GONE);
        UserUtils.setUserStatusVisibility(!UserUtils.getUserStatusVisibility());
    }

    /**
     * Sets the version and user id values in the light Roboto face and the other labels in the
     * medium face.
     */
    private void applyFonts(View view) {
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_version_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_visibility_mode));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_status_visibility_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_profile_visibility_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_ignore_list_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_main_account));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_ignore_list_link));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_change_password));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_delete_account));
        FontUtils.getInst().setRobotoMedium((Button) ButterKnife.findById(view, R.id.settings_account_logout_button));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.settings_account_version));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.settings_account_user_id_text));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.settings_account_user_id));
    }

    /**
     * Returns early once reset has nulled the views, since a logout callback can arrive after
     * onDestroyView. progress and scrollView are bound and cleared together, so checking one
     * covers both.
     */
    private void showProgress() {
        if (progress == null) return;
        progress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void showContent() {
        if(progress == null)
            return;
        progress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the fields again; reset only assigns null, so repeating it after onDestroyView
        // changes nothing.
        ButterKnife.reset(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the views from rootView again on every resume, and showContent then hides any
        // overlay still showing.
        ButterKnife.inject(this, rootView);
        showContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        rootView = inflater.inflate(R.layout.fragment_settings_account, container, false);
        return rootView;
    }
}
