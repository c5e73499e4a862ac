/*
 * Shows the three check entries and, for each, whether it is verified, pending or needed, read
 * from a UserDataModel. The state is drawn once in onViewCreated from ProfileHandler's current
 * user data, and again whenever a UserDataModel arrives on the EventBus while the fragment is
 * started. An AuthenticityCheckEvent only asks ProfileHandler for a refresh. Tapping an entry does
 * not open a screen itself; it posts a BaseEvent for the host to act on. The text views exist only
 * between onViewCreated and onDestroyView.
 */
package com.symedex.bildkontakte.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.AuthenticityCheckEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

/**
 * Overview of the authenticity checks (photo, phone, ID card) of the own profile, opened by event
 * 1338 with 2. Each entry posts event 1339 with its "extra_type", which opens
 * ProfileECheckDetailFragment; the state line and the pending marks follow the own user data.
 */
public class ProfileECheckFragment extends Fragment {
  /**
   * Set in onViewCreated and nulled in onDestroyView; showState returns while they are null.
   */
  TextView statusText;
  TextView pictureState;
  TextView idState;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tracked in onCreate, so once per fragment instance and not on every view recreation.
    BildkontakteApp.getApplicationInstance().trackScreenView("Echtheitscheck");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_profile_echeck, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    statusText = (TextView) view.findViewById(R.id.echeck_overview_status);
    pictureState = (TextView) view.findViewById(R.id.echeck_overview_picture_state);
    idState = (TextView) view.findViewById(R.id.echeck_overview_id_state);

    FontUtils.getInst().setRobotoMedium(statusText);
    FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.echeck_overview_intro));
    FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.echeck_overview_picture_title));
    FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.echeck_overview_phone_title));
    FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.echeck_overview_id_title));
    FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.echeck_overview_picture_text));
    FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.echeck_overview_phone_text));
    FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.echeck_overview_id_text));
    // The state marks get setRobotoLightItalian; titles get medium and body texts light.
    FontUtils.getInst().setRobotoLightItalian(pictureState);
    FontUtils.getInst().setRobotoLightItalian(idState);

    view.findViewById(R.id.echeck_overview_picture).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openCheck("extra_type_picture");
      }
    });
    view.findViewById(R.id.echeck_overview_phone).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openCheck("extra_type_phone");
      }
    });
    view.findViewById(R.id.echeck_overview_id).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openCheck("extra_type_id");
      }
    });

    ActionBar actionBar = Utils.getSupportActionBar(this);
    if (actionBar != null) {
      actionBar.setTitle(R.string.echeck_title);
      // Opened from a profile whose action bar fades in while scrolling (UserFragment's "more
      // info"): the background is shown fully here.
      if (getArguments() != null && getArguments().getBoolean("FORCE_ACTION_BAR_BG")) {
        Drawable actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg);
        // 255 makes the background fully opaque before it is applied to the action bar.
        actionBarBackground.setAlpha(255);
        actionBar.setBackgroundDrawable(actionBarBackground);
      }
    }

    // Drawn right away from the data ProfileHandler already holds, which may be null; later
    // changes come through the bus after onStart.
    showState(ProfileHandler.getInstance().getUserData());
  }

  @Override public void onStart() {
    super.onStart();
    // Events are received only while the fragment is started; the drawing in onViewCreated covers
    // the time before that.
    EventBus.getDefault().register(this);
  }

  @Override public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * The detail screen reads "extra_type"; the phone check also shows the user id the support asks
   * for ("extra_user_id").
   */
  private void openCheck(String type) {
    Bundle args = new Bundle();
    args.putString("extra_type", type);
    if ("extra_type_phone".equals(type)) {
      // The id is sent as text, e.g. 4711 becomes "4711".
      args.putString("extra_user_id", String.valueOf(ProfileHandler.getInstance().getUserId()));
    }
    // 1339: event type that opens the detail of one authenticity check
    EventBus.getDefault().post(new BaseEvent(null, 1339, args));
  }

  /** Without loaded user data only the entries are shown. */
  private void showState(UserDataModel user) {
    if (statusText == null) {
      return;
    }
    // With no data, all three state lines are hidden and only the entries with their texts remain.
    if (user == null) {
      statusText.setVisibility(View.GONE);
      pictureState.setVisibility(View.GONE);
      idState.setVisibility(View.GONE);
      return;
    }
    statusText.setVisibility(View.VISIBLE);
    // The verified line depends only on hasAuthenticityCheck, not on the single checks below it.
    statusText.setText(user.hasAuthenticityCheck() ? R.string.echeck_overview_verified
        : R.string.echeck_overview_not_verified);

    // The text is always set, but it is shown only while the photo check is pending.
    UIUtils.toggleVisibility(pictureState, user.isPhotoCheckValidationPending());
    pictureState.setText(R.string.echeck_overview_pending);

    // A pending upload is shown before a requested one.
    if (user.isIdentityValidationPending()) {
      idState.setText(R.string.echeck_overview_pending);
      idState.setVisibility(View.VISIBLE);
    } else if (user.getNeedIdentityValidation() != 0) {
      idState.setText(R.string.echeck_overview_needed);
      idState.setVisibility(View.VISIBLE);
    } else {
      idState.setVisibility(View.GONE);
    }
  }

  /** An upload finished in the detail screen: the user data is fetched again for the new state. */
  public void onEventMainThread(AuthenticityCheckEvent event) {
    // The screen is not redrawn here; it changes when a UserDataModel reaches the handler below.
    ProfileHandler.getInstance().refreshUserData();
  }

  public void onEventMainThread(UserDataModel user) {
    // Every UserDataModel posted on the bus while the fragment is started redraws the marks,
    // whichever part of the app posted it.
    showState(user);
  }

  @Override public void onDestroyView() {
    // References are dropped so that showState, reached from a late event, returns instead of
    // touching a destroyed view.
    super.onDestroyView();
    statusText = null;
    pictureState = null;
    idState = null;
  }
}
